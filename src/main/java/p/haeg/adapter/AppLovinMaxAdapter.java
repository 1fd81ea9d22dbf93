/*
 * Adapter for the MAX SDK: reports AdSdk.MAX, takes its key from
 * AppLovinAdapter.Factory.getVersion(), and waits for verification only when the AppLovinSdk class
 * is available.
 */
package p.haeg.adapter;

import com.appharbr.sdk.engine.AdSdk;

public final class AppLovinMaxAdapter extends SdkAdapterBase {

    public final AdSdk sdk = AdSdk.MAX;

    @Override
    public AdSdk getSdk() {
        return sdk;
    }

    @Override
    public String resolveKey() {
        return AppLovinAdapter.Factory.getVersion();
    }

    @Override
    public boolean shouldWaitForVerification() {
        return ClassChecker.isClassAvailable("com.applovin.sdk.AppLovinSdk");
    }

}

package p.haeg.adapter;

import com.appharbr.sdk.engine.AdSdk;

public final class AppLovinMaxAdapter extends SdkAdapterBase {

    public final AdSdk sdk = AdSdk.MAX;

    @Override
    public AdSdk getSdkType() {
        return sdk;
    }

    @Override
    public String getSdkVersion() {
        return AppLovinAdapter.MAX.getVersion();
    }

    @Override
    public boolean isAvailable() {
        // Availability depends only on the SDK class being on the classpath.
        return ClassChecker.isClassAvailable("com.applovin.sdk.AppLovinSdk");
    }

}

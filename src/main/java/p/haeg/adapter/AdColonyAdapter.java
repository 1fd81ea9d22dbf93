/*
 * Reports the ADCOLONY sdk and a fixed key string, and asks to wait for verification only when the
 * AdColony class is on the classpath.
 */
package p.haeg.adapter;

import com.appharbr.sdk.engine.AdSdk;

public final class AdColonyAdapter extends SdkAdapterBase {

    public final AdSdk sdk = AdSdk.ADCOLONY;

    @Override
    public AdSdk getSdk() {
        return sdk;
    }

    @Override
    public String resolveKey() {
        return "4.8.0";
    }

    @Override
    public boolean shouldWaitForVerification() {
        return ClassChecker.isClassAvailable("com.adcolony.sdk.AdColony");
    }
}

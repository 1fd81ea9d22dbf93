/*
 * Chartboost adapter entry that reports its SDK, uses the Chartboost SDK version as its key, and
 * waits for verification only when the Chartboost class is present.
 */
package p.haeg.adapter;

import com.appharbr.sdk.engine.AdSdk;
import com.chartboost.sdk.Chartboost;

public final class ChartboostAdNetwork extends SdkAdapterBase {

    @Override
    public AdSdk getSdk() {
        return sdk;
    }

    public final AdSdk sdk = AdSdk.CHARTBOOST;

    @Override
    public String resolveKey() {
        return Chartboost.getSDKVersion();
    }

    @Override
    public boolean shouldWaitForVerification() {
        return ClassChecker.isClassAvailable("com.chartboost.sdk.Chartboost");
    }

}

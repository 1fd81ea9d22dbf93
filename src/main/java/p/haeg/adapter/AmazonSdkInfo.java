/*
 * Reports Amazon APS as the ad SDK and derives a bare version string from the APS SDK version. It
 * falls back to "0.0.0" when that version is null or reading it throws. Whether verification
 * should wait depends on whether the APS class can be found at runtime.
 */
package p.haeg.adapter;

import com.amazon.aps.ads.Aps;
import com.appharbr.sdk.engine.AdSdk;

import kotlin.text.StringsKt;

public final class AmazonSdkInfo extends SdkAdapterBase {

    public final AdSdk adSdk = AdSdk.AMAZON;
    public final String sdkPrefix = "aps-android-";

    @Override
    public AdSdk getSdk() {
        return adSdk;
    }

    // SDK version without the "aps-android-" prefix and anything after the next '-'
    @Override
    public String resolveKey() {
        try {
            String sdkVersion = Aps.getSdkVersion();
            if (sdkVersion != null) {
                if (StringsKt.startsWith(sdkVersion, sdkPrefix, false)) {
                    // For example, "aps-android-9.8.7-beta" loses the prefix, is split on "-", and
                    // keeps "9.8.7". The prefix match is case-sensitive, and a version without the
                    // prefix is returned unchanged. get(0) is always present because split yields
                    // at least one piece.
                    sdkVersion = StringsKt.split(StringsKt.removePrefix(sdkVersion, sdkPrefix), new String[]{"-"}, false, 0).get(0);
                }
                if (sdkVersion != null) {
                    return sdkVersion;
                }
            }
            return "0.0.0";
        } catch (Exception e) {
            // Any exception thrown while reading or splitting the version gives the same fallback
            // as a null version.
            return "0.0.0";
        }
    }

    @Override
    public boolean shouldWaitForVerification() {
        return ClassChecker.isClassAvailable("com.amazon.aps.ads.Aps");
    }
}

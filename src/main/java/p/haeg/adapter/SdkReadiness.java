/*
 * Mutes the AdMob and AppLovin SDKs when the SDK configuration asks for muting and the block list
 * config enables it.
 */
package p.haeg.adapter;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;

public final class SdkReadiness {
    public static final boolean isMuteAllowed() {
        AHSdkConfiguration configuration = AdSdkManager.INSTANCE.getConfiguration();
        // False when no configuration is loaded yet, so muteAdSdks then does nothing.
        return configuration != null && configuration.isMuted() && AHConfig.INSTANCE.getBlockListConfig().isMutingEnabled();
    }

    public static final void muteAdSdks() {
        if (!isMuteAllowed()) {
            return;
        }
        // Each SDK is muted only when a check on its class name passes; both calls share one try,
        // so an exception from AdMob muting also skips AppLovin and is dropped silently.
        try {
            if (ClassChecker.isClassAvailable("com.google.android.gms.ads.MobileAds")) {
                MobileAds.setAppMuted(true);
            }
            if (ClassChecker.isClassAvailable("com.applovin.sdk.AppLovinSdk")
                    && ClassChecker.isClassAvailable("com.applovin.sdk.AppLovinSdkSettings")) {
                AppLovinSdk.getInstance(AppHarbr.getContext()).getSettings().setMuted(true);
            }
        } catch (Exception ignore) {}
    }
}

/*
 * Fills in missing macro-time text on the items of an AdResult, chosen by a kind string read from
 * getClickUrl. For "interstitial", each verification renderer of an AdConfig gets "[MACROTIME]",
 * and so does the native ad config of an AdRequestSettings. For "rewarded", AdConfig renderers get
 * the rewards countdown text instead. Text that is already set is never overwritten, and a null at
 * any level skips that item.
 */
package com.tappx.ads;

import java.util.List;

public class MacroReplacer {
    private void processTrackingEvents(AdMetadata adMetadata, AdResult adResult) {
        boolean rewardedVideo = "rewarded".equals(adMetadata.getClickUrl());
        boolean fullscreen = "interstitial".equals(adMetadata.getClickUrl());
        // The kind matches at most one string, so each item takes one branch at most. Any other
        // kind, or a rewarded AdRequestSettings, is left unchanged.
        for (BaseAdRequest item : adResult.getItems()) {
            if (fullscreen && item instanceof AdConfig) {
                replaceMacrosInReward((AdConfig) item);
            } else if (fullscreen && item instanceof AdRequestSettings) {
                replaceMacrosInVideo((AdRequestSettings) item);
            } else if (rewardedVideo && item instanceof AdConfig) {
                replaceMacrosForRewards((AdConfig) item);
            }
        }
    }

    public void process(AdMetadata adMetadata, AdResult adResult) {
        processTrackingEvents(adMetadata, adResult);
    }

    private void replaceMacrosInVideo(AdRequestSettings item) {
        AdConfig2 adConfig2 = item.getAdData();

        if (adConfig2 == null) {
            return;
        }
        BannerConfig nativeAdResult = adConfig2.getNativeAd();
        if (nativeAdResult == null) {
            return;
        }
        if (nativeAdResult.getMacroTime() == null) {
            nativeAdResult.setMacroTime("[MACROTIME]");
        }
    }

    private void replaceMacrosInReward(AdConfig adConfig) {
        replaceMacros(adConfig, "[MACROTIME]");
    }

    private static void replaceMacros(AdConfig adConfig, String macroTime) {
        CallbackList callbackList = adConfig.getVerification();

        if (callbackList == null) {
            return;
        }
        // Each callback's renderer is filled only while its macro time is still null; null
        // renderers are skipped, not treated as errors.
        for (AdSpec spec : (List<AdSpec>) callbackList.getCallbacks()) {
            BannerConfig renderer = spec.getRenderer();

            if (renderer == null) {
                continue;
            }
            if (renderer.getMacroTime() == null) {
                renderer.setMacroTime(macroTime);
            }
        }
    }

    private void replaceMacrosForRewards(AdConfig adConfig) {
        replaceMacros(adConfig, "Rewards in [MACROTIME] seconds");
    }
}

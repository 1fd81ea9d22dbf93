/*
 * Checks how MacroReplacer fills the countdown text of renderers, choosing by the kind string that
 * kind() puts in the metadata's click URL field. videoWith wraps each BannerConfig in a VIDEO
 * AdSpec inside an AdConfig's verification list, and a settings item carries a BannerConfig as its
 * native ad; both places are filled.
 */
package com.tappx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MacroReplacerTest {

    private static AdConfig videoWith(BannerConfig... renderers) {
        List specs = new ArrayList();
        for (BannerConfig renderer : renderers) {
            AdSpec spec = new AdSpec(AdSpec.AdType.VIDEO);
            spec.setRenderer(renderer);
            specs.add(spec);
        }
        AdConfig config = new AdConfig();
        config.setVerification(new CallbackList(specs));
        return config;
    }

    private static AdMetadata kind(String kind) {
        AdMetadata metadata = new AdMetadata();
        metadata.setClickUrl(kind);
        return metadata;
    }

    @Test
    public void rewardedFillsOnlyMissingCountdownText() {
        BannerConfig empty = new BannerConfig();
        BannerConfig given = new BannerConfig();
        given.setMacroTime("Wait");
        AdResult result = new AdResult(new ArrayList<BaseAdRequest>(Arrays.asList(videoWith(empty, given))));

        // Rewarded kind: only the renderer with no text gets the sentence with the macro; the one
        // already set keeps its own text.
        new MacroReplacer().process(kind("rewarded"), result);

        assertEquals("Rewards in [MACROTIME] seconds", empty.getMacroTime());
        assertEquals("Wait", given.getMacroTime());
    }

    @Test
    public void interstitialGetsBareMacroAndOtherKindsNothing() {
        BannerConfig video = new BannerConfig();
        BannerConfig settingsBanner = new BannerConfig();
        AdRequestSettings settings = new AdRequestSettings("unit");
        settings.setAdData(new AdConfig2());
        settings.getAdData().setNativeAd(settingsBanner);
        List<BaseAdRequest> items = new ArrayList<>(Arrays.asList(videoWith(video), settings));

        // A banner kind sets nothing, so the video renderer is still null when the same items are
        // passed again below.
        new MacroReplacer().process(kind("banner"), new AdResult(items));
        assertNull(video.getMacroTime());

        // Interstitial kind sets the bare macro on both the video renderer and the settings item's
        // native ad banner.
        new MacroReplacer().process(kind("interstitial"), new AdResult(items));
        assertEquals("[MACROTIME]", video.getMacroTime());
        assertEquals("[MACROTIME]", settingsBanner.getMacroTime());
    }
}

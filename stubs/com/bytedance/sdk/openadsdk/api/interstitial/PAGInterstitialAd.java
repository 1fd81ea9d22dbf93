// Stand-in for the Pangle SDK (not served here): a loaded ad; nothing ever loads one.
package com.bytedance.sdk.openadsdk.api.interstitial;

import java.util.Map;

public abstract class PAGInterstitialAd {
    public abstract void setAdInteractionListener(PAGInterstitialAdInteractionListener listener);

    public Map<String, Object> getMediaExtraInfo() {
        return null;
    }
}

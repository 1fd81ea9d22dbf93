// Stand-in for the Pangle SDK (not served here): a loaded ad; nothing ever loads one.
package com.bytedance.sdk.openadsdk.api.reward;

import java.util.Map;

public abstract class PAGRewardedAd {
    public abstract void setAdInteractionListener(PAGRewardedAdInteractionListener listener);

    public Map<String, Object> getMediaExtraInfo() {
        return null;
    }
}

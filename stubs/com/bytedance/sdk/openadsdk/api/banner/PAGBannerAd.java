// Stand-in for the Pangle SDK (not served here): a loaded ad; nothing ever loads one.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;
import java.util.Map;

public abstract class PAGBannerAd {
    public abstract void setAdInteractionListener(PAGBannerAdInteractionListener listener);

    public Map<String, Object> getMediaExtraInfo() {
        return null;
    }

    /**
     * Null here; the real ad gives its view.
     */
    public View getBannerView() {
        return null;
    }
}

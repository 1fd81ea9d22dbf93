// Stand-in for the Pangle SDK's native ad (not served here): it carries no native data and no
// extra info.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import java.util.Map;

public class PAGNativeAd {
    public PAGNativeAdData getNativeAdData() {
        return null;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return null;
    }
}

// Stand-in for the Pangle SDK's native ad (not served here): it carries no native data.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGNativeAd {
    public PAGNativeAdData getNativeAdData() {
        return null;
    }
}

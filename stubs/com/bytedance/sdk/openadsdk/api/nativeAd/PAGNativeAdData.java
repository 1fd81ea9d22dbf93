// Stand-in for the Pangle SDK's native ad data (not served here): only the fields the engine reads,
// all empty.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGNativeAdData {
    /** Whether the ad shows an image or a video. */
    public enum MediaType {
        IMAGE,
        VIDEO
    }

    /** An image of the ad, by its URL. */
    public static class Image {
        public String getImageUrl() {
            return null;
        }
    }

    public Image getIcon() {
        return new Image();
    }

    public String getDescription() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getButtonText() {
        return null;
    }

    public MediaType getMediaType() {
        return MediaType.IMAGE;
    }
}

// Stand-in for the BidMachine SDK's native ad (not served here): only the fields the engine reads,
// all empty.
package io.bidmachine.nativead;

/**
 * Every getter gives null or false, unlike BidMachine's loaded ad.
 */
public class NativeAd {
    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public boolean hasVideo() {
        return false;
    }

    public MediaAsset getIcon() {
        return null;
    }

    public MediaAsset getMainImage() {
        return null;
    }

    /** An image of the ad, by its URL. */
    public static class MediaAsset {
        public String getRemoteUrl() {
            return null;
        }
    }
}

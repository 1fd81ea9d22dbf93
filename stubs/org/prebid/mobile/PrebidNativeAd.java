// Stand-in for the Prebid SDK's native ad (not served here): only the fields the engine reads, all
// empty.
package org.prebid.mobile;

import java.util.ArrayList;
import java.util.List;

/**
 * Null or empty throughout, unlike a parsed Prebid native ad.
 */
public class PrebidNativeAd {
    public String getIconUrl() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getSponsoredBy() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public List<NativeImage> getImages() {
        return new ArrayList<>();
    }
}

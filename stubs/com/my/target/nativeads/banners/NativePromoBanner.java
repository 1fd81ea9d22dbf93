// Stand-in for the myTarget SDK (not served here): the assets of a native ad.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public class NativePromoBanner {
    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getCategory() {
        return null;
    }

    public String getDomain() {
        return null;
    }

    public String getCtaText() {
        return null;
    }

    public boolean hasVideo() {
        return false;
    }

    public ImageData getIcon() {
        return null;
    }

    public ImageData getImage() {
        return null;
    }
}

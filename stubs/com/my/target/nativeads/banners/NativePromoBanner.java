// Stand-in for myTarget's NativePromoBanner (the myTarget SDK is not served here): the texts and
// images of a native banner that the engine reads.
package com.my.target.nativeads.banners;

import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;

/**
 * Every getter gives null or false, unlike a loaded myTarget banner, which holds the ad's texts
 * and images.
 */
public class NativePromoBanner {
    @Nullable
    public String getDescription() {
        return null;
    }

    @Nullable
    public String getCategory() {
        return null;
    }

    @Nullable
    public String getDomain() {
        return null;
    }

    @Nullable
    public String getCtaText() {
        return null;
    }

    @Nullable
    public String getTitle() {
        return null;
    }

    public boolean hasVideo() {
        return false;
    }

    @Nullable
    public ImageData getIcon() {
        return null;
    }

    @Nullable
    public ImageData getImage() {
        return null;
    }
}

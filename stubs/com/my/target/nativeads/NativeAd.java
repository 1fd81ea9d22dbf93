// Stand-in for the myTarget SDK (not served here): a native ad that never loads.
package com.my.target.nativeads;

import com.my.target.common.BaseAd;
import com.my.target.nativeads.banners.NativePromoBanner;

public class NativeAd extends BaseAd {
    /**
     * Always null here; a loaded myTarget native ad returns its banner.
     */
    public NativePromoBanner getBanner() {
        return null;
    }
}

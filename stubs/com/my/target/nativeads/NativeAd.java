// Stand-in for myTarget's NativeAd (the myTarget SDK is not served here): only the loaded banner
// the engine reads; a stand-in ad has none.
package com.my.target.nativeads;

import androidx.annotation.Nullable;

import com.my.target.nativeads.banners.NativePromoBanner;

public class NativeAd {
    @Nullable
    public NativePromoBanner getBanner() {
        return null;
    }
}

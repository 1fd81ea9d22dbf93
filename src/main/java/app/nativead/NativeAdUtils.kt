/*
 * Decides which optional parts of a native ad are shown: the icon whenever one exists, and media
 * when the ad has video content or at least one image.
 */
package app.nativead

import com.google.android.gms.ads.nativead.NativeAd

internal object NativeAdUtils {

    fun isIconShown(nativeAd: NativeAd): Boolean {
        return nativeAd.hasIcon()
    }

    fun isMediaShown(nativeAd: NativeAd): Boolean {
        return nativeAd.hasMediaContent()
    }

    fun NativeAd.hasIcon(): Boolean {
        return icon != null
    }

    fun NativeAd.hasMediaContent(): Boolean {
        return mediaContent?.videoController?.hasVideoContent() == true || images.isNotEmpty()
    }
}

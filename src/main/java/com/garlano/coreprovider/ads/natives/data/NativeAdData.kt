/*
 * Carries the content for one native ad: an icon source, a media-view flag and optional text
 * fields.
 */
package com.garlano.coreprovider.ads.natives.data

import android.graphics.drawable.Drawable
import android.net.Uri

data class NativeAdData(
    val adIcon: AdIconContainer,
    val enableMediaView: Boolean,
    val headline: String?,
    val callToAction: String?,
    val adPrice: String?
) {

    /**
     * Sealed, so an icon is exactly one of none, a drawable or a URI.
     */
    sealed class AdIconContainer {
        object None : AdIconContainer()
        data class AdIconDrawable(val drawable: Drawable) : AdIconContainer()
        data class AdIconUri(val uri: Uri) : AdIconContainer()
    }

}

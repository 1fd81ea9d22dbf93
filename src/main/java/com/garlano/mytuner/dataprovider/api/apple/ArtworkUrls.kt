/*
 * Rewrites the size token in artwork URLs, replacing every digits-x-digits-b run with the target
 * size; for example, size 400 turns "100x100b" into "400x400b". A URL with no such token comes
 * back unchanged.
 */
package com.garlano.mytuner.dataprovider.api.apple

import java.util.Locale

internal object ArtworkUrls {

    fun resizeArtworkUrl(url: String, size: Int): String {
        return replaceArtworkSize(url, size)
    }

    private fun replaceArtworkSize(url: String, targetSize: Int): String {
        val replacement = String.format(Locale.US, "%1\$dx%1\$db", targetSize)
        return url.replace(Regex("\\d+x\\d+b"), replacement)
    }
}

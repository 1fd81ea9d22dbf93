/*
 * Holds the cache type used to find a WebView, an Android dialog and an ExoPlayer in Prebid
 * mediation, each UNCACHEABLE unless given, read through getters because the properties are
 * private.
 */
package p.haeg.adapter

data class PrebidMediationRefIdParams(
    private val webView: AdCidType = AdCidType.UNCACHEABLE,
    private val androidDialog: AdCidType = AdCidType.UNCACHEABLE,
    private val exoPlayer: AdCidType = AdCidType.UNCACHEABLE,
) {
    fun getWebView() = webView

    fun getAndroidDialog() = androidDialog

    fun getExoPlayer() = exoPlayer
}

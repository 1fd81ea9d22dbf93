/*
 * Silences an ExpressVideoView found in an ad source. When muting is allowed and the class exists
 * at runtime, loadAd passes the source to the inherited extractAsync, which marks any view it
 * finds as quiet. releaseResources cancels that extraction job.
 */
package p.haeg.adapter

import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView

class ExpressVideoMuter(playerParams: PlayerConfig) :
    PlayerExtractor(playerParams),
    AudioPlayer {
    override fun loadAd(
        source: Any?,
        callback: PlayerCallback,
    ) {
        if (!SdkReadiness.isMuteAllowed()) return
        // The check runs before ExpressVideoView::class.java is referenced, so the class literal
        // is only loaded when the SDK is on the classpath.
        if (!ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView")) return
        source?.let {
            extractAsync(ExpressVideoView::class.java, it) { expressVideoView ->
                expressVideoView?.let {
                    expressVideoView.setIsQuiet(true)
                }
            }
        }
    }

    override fun releaseResources() {
        cancelJob()
    }
}

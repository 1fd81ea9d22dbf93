/*
 * Decides for one ad whether the URLs seen in its WebView mean blocking, reporting or
 * verification. checkUrls, or checkWebView after it attaches the view, runs the rule evaluator,
 * folds the matches into the shared AdResult and calls the listener. start, stop and release flip
 * the blocking flag that picks between blocking and reporting. The WebView is held weakly, so
 * blanking it does nothing once the view is gone.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The blocking side of one wrapped ad: checks the ad's URLs against the block list, blocks the
 * ad's WebView while blocking is on (otherwise only reports), keeps the ad's verdict and tells the
 * [BlockEventListener] what it found.
 */
class JsWrapperFlow(
    private val listener: BlockEventListener,
    private val adFormat: AdFormat,
    adObject: Any?,
    ruleEvaluator: RuleEvaluator?,
    initBlocking: Boolean
) {
    private val ruleEvaluator = ruleEvaluator ?: RuleEvaluator()
    /**
     * Read at the moment a block rule matches, so a match after stop() or release() is reported
     * instead of blanking the view.
     */
    private val blocking = AtomicBoolean(initBlocking)
    private val result = AdResult(AdStateResult.UNKNOWN)
    /**
     * Empty until a view is attached, so getWebView and blockWebView see null until then.
     */
    private var webViewRef = WeakReference<WebView>(null)

    /** Couples this flow to the ad's tracker: the ad type counts as extracted once the ad is tracked. */
    fun bind(adapter: AdWrapper2?, trackingHelper: TrackingHelper?) {
        listener.onInit()
        trackingHelper?.onTracked { listener.onAdTypeExtracted() }
    }

    fun start() = blocking.set(true)

    fun stop() = blocking.set(false)

    fun getResult(): AdResult = result

    fun getWebView(): WebView? = webViewRef.get()

    fun attachWebView(webView: WebView?) {
        // A null view keeps the view attached before.
        if (webView != null) webViewRef = WeakReference(webView)
    }

    fun checkWebView(webViewRef: WeakReference<WebView>, urls: Set<String>): Boolean {
        attachWebView(webViewRef.get())
        return checkUrls(urls)
    }

    /**
     * Returns true when any URL is on the block list. Block rules block the WebView only while
     * blocking is on; otherwise they, like report rules, are only reported as an incident.
     */
    fun checkUrls(urls: Set<String>): Boolean {
        val matches = ruleEvaluator.evaluate(urls)
        // No match turns UNKNOWN into VERIFIED but keeps an earlier REPORTED or BLOCKED verdict.
        if (matches.isEmpty()) {
            if (result.adStateResult == AdStateResult.UNKNOWN) result.adStateResult = AdStateResult.VERIFIED
            return false
        }
        val blocks = HashSet<AdBlockReason>()
        val reports = HashSet<AdBlockReason>()
        for (match in matches) {
            // A match without a reason counts for nothing.
            val reason = match.blockReason ?: continue
            when (match.stateResult) {
                AdStateResult.BLOCKED -> blocks.add(reason)
                AdStateResult.REPORTED -> reports.add(reason)
                else -> {}
            }
        }
        // When every match lacks a reason or has another state, this returns false and leaves the
        // result as it was, even UNKNOWN.
        if (blocks.isEmpty() && reports.isEmpty()) return false
        // Example: with blocking on, blocks {A} and reports {B} give BLOCKED with reason A, a
        // blanked view, onAdBlocked with {A} and an incident with {B}; with blocking off, one
        // incident gets {A, B}.
        if (blocks.isNotEmpty() && blocking.get()) {
            result.adStateResult = AdStateResult.BLOCKED
            result.addBlockReasons(*blocks.toTypedArray())
            blockWebView()
            listener.onAdBlocked(webViewRef, blocks)
            if (reports.isNotEmpty()) listener.onAdIncident(webViewRef, HashSet(), reports)
        } else {
            reports.addAll(blocks)
            // A REPORTED verdict never overwrites BLOCKED.
            if (result.adStateResult != AdStateResult.BLOCKED) result.adStateResult = AdStateResult.REPORTED
            listener.onAdIncident(webViewRef, HashSet(), reports)
        }
        return true
    }

    /** A full-screen ad shown past its limit is blocked as force-closed. */
    fun onDurationExceeded(duration: Long?) {
        // Marked BLOCKED whether or not blocking is on; only full-screen formats have the view
        // blanked.
        result.adStateResult = AdStateResult.BLOCKED
        result.addBlockReasons(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD)
        if (adFormat.isFullScreenFormat) blockWebView()
    }

    private fun blockWebView() {
        val webView = webViewRef.get() ?: return
        // WebView calls go to the main thread, and loading about:blank after stopLoading replaces
        // the ad's content.
        ClassChecker.runOnMainThread {
            webView.stopLoading()
            webView.loadUrl("about:blank")
        }
    }

    fun release() {
        blocking.set(false)
        webViewRef.clear()
    }
}

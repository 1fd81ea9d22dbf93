/*
 * Finds the WebView that renders an ad and passes it to caller-supplied callbacks. extract
 * launches one coroutine on the extractor dispatcher; calls made while a job is recorded only
 * store their params as pending, with the latest call winning. The found WebView goes to
 * resultFlow on the extractor dispatcher and then to jsWrapperFlow on the callback dispatcher. On
 * failure the job is cleared, the miss is logged, and any pending params start a fresh extraction;
 * after success the job stays recorded, so later calls only queue params until cancel() resets
 * everything.
 */
package p.haeg.adapter

import android.app.Activity
import android.webkit.WebView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WebViewExtractor() {

    @Volatile
    private var extractionJob: Job? = null

    @Volatile
    private var pendingParams: ExtractorParams? = null

    private fun getWebView(params: ExtractorParams): WebView? {
        return AdObjectFactory.findObject(
            params.reflectionId,
            WebView::class.java,
            params.adObjectRef.get(),
            params.md
        )
    }

    fun extract(params: ExtractorParams) {
        val currentJob = extractionJob
        if (currentJob != null) {
            synchronized(currentJob) {
                pendingParams = params
            }
            return
        }
        // Clearing here discards params queued for an earlier job, so only this call's params
        // drive the new job.
        pendingParams = null
        extractionJob = params.scope.launch(params.extractorDispatcher) {
            val startTime = System.currentTimeMillis()
            extractWebView(params)?.let { webView ->
                handleExtractionSuccess(params, webView)
            } ?: run {
                onExtractionFailed(params, startTime)
            }
        }
    }

    private fun extractWebView(params: ExtractorParams): WebView? {
        val adObject = params.adObjectRef.get()
        val webView = if (adObject is Activity) {
            // For an Activity, the window's view tree is searched first, and the reflection lookup
            // is used only when that search finds nothing.
            HtmlUtils.findWebView(adObject.window.decorView.rootView) ?: getWebView(params)
        } else {
            getWebView(params)
        }
        // resultFlow is called with the result even when it is null, so callers learn about failed
        // lookups too.
        params.resultFlow?.invoke(webView)
        return webView
    }

    private suspend fun handleExtractionSuccess(params: ExtractorParams, webView: WebView) {
        withContext(params.callbackDispatcher) {
            params.jsWrapperFlow?.invoke(webView)
        }
    }

    private fun onExtractionFailed(params: ExtractorParams, startTime: Long) {
        // The job is cleared before retrying, so the extract call below launches a new job instead
        // of only storing params again.
        extractionJob = null
        params.adObjectRef.get()?.also { ad ->
            reportMissingWebView(
                ad,
                params.md,
                params.adNetworkClass,
                params.functionName,
                System.currentTimeMillis() - startTime
            )
        }
        pendingParams?.let {
            extract(it)
        }
    }

    fun reportMissingWebView(
        from: Any,
        md: Int,
        adNetworkClass: Class<*>,
        functionName: String,
        duration: Long
    ) {
        DebugLog.log(
            type = ErrorType.WEBVIEW_MISSING,
            message = "Can not extract WebView with MD[$md] from ${
                (if (from is Activity) "Activity" else "Ad object")
            } for ${adNetworkClass.simpleName} in $functionName and it took ${duration}ms"
        )
    }

    /**
     * Pending params are dropped along with the job, so no queued extraction runs after
     * cancelling.
     */
    fun cancel() {
        extractionJob?.cancel()
        extractionJob = null
        pendingParams = null
    }
}

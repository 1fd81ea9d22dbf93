/*
 * Lets JavaScript in a page call getRawTiming through @JavascriptInterface; the call logs the
 * timing string and hands both strings, unchanged, to the constructor's callback.
 */
package com.zalrobex.sdk.core.repository.kpi.web

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.zalrobex.utils.logger.Logger

@Keep
class WebAnalysisJavascriptReceiver(private val callback: (timing: String, resources: String) -> Unit) {

    @JavascriptInterface
    fun getRawTiming(timing: String, resources: String) {
        Logger.info("TIMING: $timing")
        callback(timing, resources)
    }
}

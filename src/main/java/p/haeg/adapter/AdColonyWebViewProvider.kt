/*
 * Wraps the lookup of the AdColony interstitial's WebView as a no-argument function, so a poller
 * can call it repeatedly; each call reads adapter.config afresh.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.adcolony.sdk.AdColonyInterstitial

class AdColonyWebViewProvider(private val interstitial: AdColonyInterstitial, private val adapter: AdColonyRewardedAdapter) : () -> WebView? {
    override fun invoke(): WebView? {
        return AdObjectFactory.findObject(AdCidType.ADCOLONY_REWARDED_WEBVIEW, WebView::class.java, interstitial, adapter.config.webViewConfig.md)
    }
}

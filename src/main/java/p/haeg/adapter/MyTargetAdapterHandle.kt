package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Interstitial configuration that additionally parses the WebView (`wv_obj`) and
 * WebView dynamic poller (`wv_dpc`) details.
 *
 * Missing sections fall back to default details.
 */
class MyTargetAdapterHandle(parent: JSONObject) : MyTargetConfigHolder(parent, "interstitial") {

    /** Details for the WebView used to display the ad. */
    lateinit var webView: RefGenericConfigAdNetworksDetails

    /** Configuration for the dynamic poller of the WebView. */
    lateinit var webViewDynamicPoller: RefDynamicPollerConfigAdNetworksDetails

    /**
     * Entry point for loading all configurations.
     */
    override fun load() {
        // The base configuration is parsed first, then the two WebView sections.
        super.load()
        loadWebViewDynamicPollerDetails()
        loadWebViewDetails()
    }

    /**
     * Parses the `wv_obj` section of the configuration.
     */
    private fun loadWebViewDetails() {
        // A missing or non-object `wv_obj`, or a null `json`, falls back to default details. After
        // `load()` this property is always initialized; reading it before `load()` throws.
        webView = jsonObject?.optJSONObject("wv_obj")?.let { value ->
            gson.fromJson(
                value.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: RefGenericConfigAdNetworksDetails()
    }

    /**
     * Parses the `wv_dpc` (Dynamic Poller Configuration) section.
     */
    private fun loadWebViewDynamicPollerDetails() {
        // Same fallback as `wv_obj`: a missing `wv_dpc` gives default poller details rather than
        // leaving the lateinit property unset.
        webViewDynamicPoller = jsonObject?.optJSONObject("wv_dpc")?.let { value ->
            gson.fromJson(
                value.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
        } ?: RefDynamicPollerConfigAdNetworksDetails()
    }
}

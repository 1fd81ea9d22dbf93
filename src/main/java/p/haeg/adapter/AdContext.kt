/*
 * Carries one ad's identity and response through requests and reports. A context is built from an
 * ad unit and SDK, or copied from another context with new content. It is then emptied in two
 * steps: reset clears the response data and detach clears the unit and SDK.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * The owner a request or a report is made for: the ad unit and SDK it concerns, and whether the
 * publisher's client key goes with it.
 */
class AdContext @JvmOverloads constructor(val useClient: Boolean = false) {
    var adUnitId: String? = null
        /**
         * Only the constructors set the unit id; outside code can clear it through detach but
         * cannot assign it.
         */
        private set
    var adSdk: AdSdk? = null
    var adFormat: AdFormat? = null
    var details: String? = null
    var html: String? = null
    var tag: String? = null
    var content: JSONObject? = null
    var videoUrl: String? = null
    var adUnitName: String? = null
    var creativeId: String? = null
    var formatConfig: AdFormatConfig? = null
    var adTypeKey: AdHtmlType? = null
    var mediationSdk: AdSdk? = null
    var placementId: String? = null
    var networkName: String? = null
    var defaultFormat: AdFormat? = null
    var adJson: JSONObject? = null
    var customData: JSONObject? = null
    var blockListMatch: BlockListMatch? = null

    /**
     * useClient is false for contexts built this way.
     */
    constructor(adUnitId: String?, adSdk: AdSdk?) : this(false) {
        this.adUnitId = adUnitId
        this.adSdk = adSdk
    }

    /** A copy of [other]'s ad for one request, carrying [content] as the ad's data. */
    constructor(other: AdContext, content: JSONObject?) : this(other.useClient) {
        // details, html, videoUrl, customData and blockListMatch are not carried over and start
        // null; the other fields refer to the same objects as in other.
        adUnitId = other.adUnitId; adSdk = other.adSdk; adFormat = other.adFormat; tag = other.tag
        adUnitName = other.adUnitName; creativeId = other.creativeId; formatConfig = other.formatConfig
        adTypeKey = other.adTypeKey; mediationSdk = other.mediationSdk; placementId = other.placementId
        networkName = other.networkName; defaultFormat = other.defaultFormat; adJson = other.adJson
        this.content = content
    }

    /** Forgets the ad's response: its JSON, data and match. */
    fun reset() {
        adJson = null
        content = null
        customData = null
        blockListMatch = null
    }

    /** Drops what the owner points at, once its request is done with it. */
    fun detach() {
        adUnitId = null
        adSdk = null
    }
}

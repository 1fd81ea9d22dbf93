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
        private set
    var adSdk: AdSdk? = null
        private set
    var adFormat: AdFormat? = null
    var details: String? = null
    var html: String? = null
    var tag: String? = null
    var content: JSONObject? = null
    var videoUrl: String? = null

    constructor(adUnitId: String, adSdk: AdSdk?) : this(false) {
        this.adUnitId = adUnitId
        this.adSdk = adSdk
    }

    /** Drops what the owner points at, once its request is done with it. */
    fun detach() {
        adUnitId = null
        adSdk = null
    }
}

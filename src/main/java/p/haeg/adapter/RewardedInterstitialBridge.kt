/*
 * Holds the ad object weakly and, after a load, the JSON found for it. Placement and payload both
 * come from that JSON. They read null and empty until onAdLoaded finds a JSON, and again after
 * loadAd or releaseResources.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The ad wrapper of an AdMob/GAM rewarded interstitial: the ad's JSON is found by the config's
 * "tag" entry when the ad loads, and its creative is the value under the entry's key. Unit and
 * SDKs come from the mediator data.
 */
class RewardedInterstitialBridge(
    adObject: Any?,
    private val mediatorExtraData: MediatorExtraData?,
    private val config: AdConfig3?,
    private val adFormat: AdFormat,
    private val cidType: AdCidType,
) : BaseAdWrapper(), AdController {

    private var json: JSONObject? = null

    init {
        adRef = WeakReference(adObject)
    }

    /** Drops the JSON read, so the next load reads it again. */
    override fun loadAd() {
        json = null
    }

    override fun onAdLoaded(adObject: Any?) {
        // Without a tag config the load changes nothing, and any earlier JSON stays.
        val tag = config?.tagConfig ?: return
        json = AppLovinJsonLoader.findJsonObject(
            cidType, adObject ?: this.adObject, tag.me, tag.keys, tag.getActualMd(getMediationSdk(), adFormat)
        )
    }

    /**
     * With {"p":"x"} and a tag value of "p" this gives "x"; a missing key gives an empty string.
     */
    override fun getPlacement(): String? = json?.optString(config?.tagConfig?.value.orEmpty())

    /**
     * The payload argument is not used.
     */
    override fun formatPayload(payload: Any?): String = json?.toString().orEmpty()

    /**
     * Without extra data, sdk and mediation sdk read NONE and the unit id reads empty.
     */
    override fun getSdk(): AdSdk = mediatorExtraData?.adSdk ?: AdSdk.NONE

    override fun getMediationSdk(): AdSdk = mediatorExtraData?.mediatorSdk ?: AdSdk.NONE

    override fun getAdUnitId(): String = mediatorExtraData?.adUnitId.orEmpty()

    override fun releaseResources() {
        super.releaseResources()
        json = null
        mediatorExtraData?.release()
    }
}

/*
 * Wraps a native ad behind the AdController interface. The ad view is held weakly, and a tracker
 * is built from the native config at construction. onAdLoaded feeds the loaded object into the
 * tracker, whose fields back formatPayload, getAdInfo and getCreativeId. getAdUnitId and getAdSize
 * read from a MaxAd only when the held view is one. showAd and loadAd do nothing. releaseResources
 * clears the reference and resets and drops the tracker.
 */
package p.haeg.adapter

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference

internal class AppLovinNativeAdapter(adView: Any, val mediatorExtraData: MediatorExtraData) :
    BaseAdWrapper(), AdController {

    /**
     * The weak reference keeps the view from being held alive by this wrapper, and get() returns
     * null once the view is collected.
     */
    private var adViewRef: WeakReference<Any?>? = null
    private var nativeAdConfig: AppLovinAdTracker? = null

    init {
        adViewRef = WeakReference(adView)
        val config = loadNativeConfig()
        // The tracker's ad unit id comes from the placement_id extra, while getAdUnitId reads the
        // id from the MaxAd.
        nativeAdConfig = AppLovinAdTracker(
            config,
            mediationSdk = mediatorExtraData.mediatorSdk,
            adFormat = AdFormat.NATIVE,
            adUnitId = mediatorExtraData.getExtraData("placement_id")
        )
    }

    override fun showAd(activity: Activity?) {
        // ignore
    }

    /**
     * The payload is ignored, and the result is an empty string when there is no tracker or no ad
     * id.
     */
    override fun formatPayload(payload: Any?) = nativeAdConfig?.adId.orEmpty()

    override fun getAdInfo(): AdDataHolder<*>? = nativeAdConfig
    override fun stopAd() {
        nativeAdConfig?.release()
    }

    override fun getAdType(): AdType = AdType.NATIVE_AD

    fun getNetworkName(): String? = null

    override fun getSdk(): AdSdk = AdSdk.APPLOVIN

    override fun getCreativeId(): String? = nativeAdConfig?.eventId

    fun getMediatorName(): String? = mediatorExtraData.mediatorSdk.name

    override fun getContainer(): ViewGroup? = null

    /**
     * The result is an empty string when the view is gone or is not a MaxAd.
     */
    override fun getAdUnitId(): String = getMaxAd()?.adUnitId.orEmpty()

    fun getVideoUrl(): String? = null

    override fun loadAd() {
        // ignore
    }

    /**
     * A MaxAd of size 300x250 gives AdFormatConfig(NATIVE, 300, 250). Without a MaxAd, only the
     * format is set.
     */
    fun getAdSize() = getMaxAd()?.size?.let {
        AdFormatConfig(AdFormat.NATIVE, it.width, it.height)
    } ?: AdFormatConfig(AdFormat.NATIVE)

    override fun getMediationSdk(): AdSdk = mediatorExtraData.mediatorSdk

    private fun getMaxAd(): MaxAd? = adViewRef?.get() as? MaxAd

    private fun loadNativeConfig(): AdNetworkConfig3? {
        return AdapterManager.getInstance()
            .getAdapterObject(AdSdk.APPLOVIN, AdFormat.NATIVE) as AdNetworkConfig3?
    }


    override fun onAdLoaded(adObject: Any?) {
        // The loaded object is wrapped in a new weak reference, so the tracker does not hold it
        // strongly either.
        nativeAdConfig?.loadData(WeakReference<Any>(adObject))
    }

    /**
     * After release, getters backed by nativeAdConfig return null, and formatPayload returns an empty
     * id.
     */
    override fun releaseResources() {
        adViewRef?.clear()
        adViewRef = null
        mediatorExtraData.release()
        nativeAdConfig?.reset()
        nativeAdConfig = null
    }
}

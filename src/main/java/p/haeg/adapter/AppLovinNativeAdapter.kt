package p.haeg.adapter

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference

internal class AppLovinNativeAdapter(adView: Any, val mediatorExtraData: MediatorExtraData) :
    AdLifecycleBase() {

    /**
     * The weak reference keeps this adapter from holding the ad alive. getMaxAd returns null once
     * it is collected or if it is not a MaxAd.
     */
    private var adViewRef: WeakReference<Any?>? = null
    private var nativeAdConfig: AppLovinAdTracker? = null

    init {
        adViewRef = WeakReference(adView)
        val config = loadNativeConfig()
        nativeAdConfig = AppLovinAdTracker(
            config,
            mediationSdk = mediatorExtraData.mediatorSdk,
            adFormat = AdFormat.NATIVE,
            adUnitId = mediatorExtraData.getExtraData("placement_id")
        )
    }

    override fun onActivityAttached(activity: Activity?) {
        // ignore
    }

    override fun getAdInfo(unityAdapter: Any?) = nativeAdConfig?.adId.orEmpty()

    override fun getAdData(): AdDataHolder<*>? = nativeAdConfig
    override fun destroyAdConfig() {
        nativeAdConfig?.release()
    }

    override fun getAdType(): AdType = AdType.NATIVE_AD

    override fun getNetworkName(): String? = null

    override fun getAdSdk(): AdSdk = AdSdk.APPLOVIN

    override fun getCreativeType(): String? = nativeAdConfig?.eventId

    override fun getMediatorName(): String? = mediatorExtraData.mediatorName

    override fun getAdContainer(): ViewGroup? = null

    override fun getAdUnitId(): String = getMaxAd()?.adUnitId.orEmpty()

    override fun getVideoUrl(): String? = null

    override fun clearAd() {
        // ignore
    }

    /**
     * Uses the MaxAd's reported size, falling back to the native default size when the ad is gone
     * or has no size.
     */
    override fun getAdSize() = getMaxAd()?.size?.let {
        AdSize(it.width, it.height)
    } ?: AdSize(AdFormat.NATIVE)

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    private fun getMaxAd(): MaxAd? = adViewRef?.get() as? MaxAd

    private fun loadNativeConfig(): AdNetworkConfig3? {
        return AdapterManager.getInstance()
            .getAdapterObject(AdSdk.APPLOVIN, AdFormat.NATIVE) as AdNetworkConfig3?
    }


    override fun onAdLoaded(adObject: Any?) {
        nativeAdConfig?.loadData(WeakReference<Any>(adObject))
    }

    /**
     * After release, getters backed by nativeAdConfig return null, and getAdInfo returns an empty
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

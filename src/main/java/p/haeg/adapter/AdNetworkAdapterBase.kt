package p.haeg.adapter

import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult

/**
 * Common part of one ad network's adapter for one ad: it creates the network's ad wrapper,
 * posts the ad's lifecycle on the params' event bus, runs the features of the chain and
 * releases all of it with the ad.
 */
abstract class AdNetworkAdapterBase(
    val adNetworkParams: AdNetworkParams,
    val featureChain: AdFeatureChain,
) : MediatedAd {

    val eventBus: EventBus
        get() = adNetworkParams.eventBus

    var adWrapper: BaseAdWrapper? = null

    val dataExtractor = WebViewExtractor()

    var dataEnricher: DataEnricherTask? = null

    private val adResult = AdResult(AdStateResult.UNKNOWN)

    /** Creates this network's wrapper for the ad into adWrapper. */
    abstract fun createAdWrapper(adObject: Any?, mediatorExtraData: MediatorExtraData?)

    abstract fun onAdDisplayed(adObject: Any?)

    fun initAd(adObject: Any?, mediatorExtraData: MediatorExtraData, dataEnricher: DataEnricherTask?) {
        this.dataEnricher = dataEnricher
        createAdWrapper(adObject, mediatorExtraData)
    }

    override fun getResult(): AdResult = adResult

    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.WAIT_FOR_DIAGNOSING

    override fun show() {
        onAdDisplayed(adNetworkParams.adView)
        featureChain.startFlow()
    }

    override fun onAdLoaded(ad: Any?) {
        ad?.let { setAdObject(it) }
        adWrapper?.onAdLoaded(ad)
        eventBus.post(AdEventType.ON_AD_LOADED, ad)
    }

    override fun onAdClicked() {
        eventBus.post(AdEventType.ON_AD_CLICKED, adNetworkParams.adView)
    }

    override fun onAdClosed() {
        eventBus.post(AdEventType.ON_AD_CLOSED, adNetworkParams.adView)
    }

    override fun onStop() {}

    override fun onAdImpression() {}

    override fun resume() {}

    override fun getAdSdk(): AdSdk = featureChain.params.adSdk

    override fun getEventContext(): AdNetworkParams = adNetworkParams

    override fun setAdObject(ad: Any?) {
        ad?.let { adNetworkParams.setAdView(it) }
    }

    override fun releaseResources() {
        dataExtractor.cancel()
        featureChain.releaseFeatures()
        adWrapper?.releaseResources()
        adWrapper = null
        adNetworkParams.release()
    }
}

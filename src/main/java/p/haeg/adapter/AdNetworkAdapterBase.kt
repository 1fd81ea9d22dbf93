/*
 * Base for a network's ad handler. initAd stores the enricher and has the subclass build the
 * wrapper, and onAdLoaded passes the load on to that wrapper. setAdObject marks the ad consumed
 * and reports it displayed. releaseResources tears down the wrapper, the WebView flow and the
 * base, in that order. The ad's verdict is read from jsWrapperFlow.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * Handler of one ad network's ad: it has the network's ad wrapper created, hands it the loaded
 * ad, tells the network when the ad is displayed, and releases the wrapper with the ad.
 */
abstract class AdNetworkAdapterBase(
    val adNetworkParams: AdNetworkParams,
    featureChain: AdFeatureChain,
) : BaseAdNetworkHandler(adNetworkParams, featureChain) {

    var adWrapper: BaseAdWrapper? = null

    var dataEnricher: AdDataListener? = null

    /**
     * Holds the ad's WebView once found and keeps the ad's verdict; what it blocks or reports goes
     * to the ad's listeners.
     */
    val jsWrapperFlow = JsWrapperFlow(object : BlockEventListener {
        override fun onAdBlocked(webViewRef: WeakReference<WebView>, blockReasonSet: Set<AdBlockReason>) {
            // A block first posts ON_AD_BLOCKED on the event bus, then reports the block as an
            // incident with no extra verifier reasons.
            getEventBus().post(AdEventType.ON_AD_BLOCKED, blockReasonSet.toTypedArray())
            onAdIncident(webViewRef, blockReasonSet, HashSet())
        }

        override fun onAdIncident(webViewRef: WeakReference<WebView>, blockReasonSet: Set<AdBlockReason>, multipleAdVerifiers: Set<AdBlockReason>) {
            // When the wrapper is not an AdWrapper2, the payload is null and the unit id is empty.
            val wrapper = adWrapper as? AdWrapper2
            adNetworkParams.eventsBridge.reportIncident(
                adNetworkParams.mediatorExtraData.adObject, featureChain.params.adFormat, featureChain.params.adSdk,
                wrapper?.formatPayload(webViewRef.get()), wrapper?.adUnitId.orEmpty(),
                adNetworkParams.listener, adNetworkParams.verificationListener, blockReasonSet, multipleAdVerifiers
            )
        }

        override fun onInit() = this@AdNetworkAdapterBase.onInit()

        override fun onAdTypeExtracted() {}
    }, featureChain.params.adFormat, adNetworkParams.mediatorExtraData.adObject, null, false)

    /** Creates this network's wrapper for the ad into adWrapper. */
    abstract fun createAdWrapper(adObject: Any?, mediatorExtraData: MediatorExtraData?)

    abstract fun onAdDisplayed(adObject: Any?)

    fun initAd(adObject: Any?, mediatorExtraData: MediatorExtraData, dataEnricher: AdDataListener?) {
        // Set before createAdWrapper so that wrapper creation can already use the enricher.
        this.dataEnricher = dataEnricher
        createAdWrapper(adObject, mediatorExtraData)
    }

    override fun getResult(): AdResult = jsWrapperFlow.getResult()

    /**
     * Always waiting for diagnosis; the actual verdict is read through getResult.
     */
    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.WAIT_FOR_DIAGNOSING

    override fun getAdSdk(): AdSdk = getFeatures().params.adSdk

    override fun show() {}

    override fun onStop() {}

    override fun resume() {}

    override fun onAdLoaded(ref: Any?) {
        // The base class sees the load before the wrapper does.
        super.onAdLoaded(ref)
        adWrapper?.onAdLoaded(ref)
    }

    override fun setAdObject(adView: Any?) {
        // The consumed notice uses the mediator's ad object, while onAdDisplayed gets the view
        // passed in.
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        onAdDisplayed(adView)
    }

    override fun releaseResources() {
        adWrapper?.releaseResources()
        // Once cleared, a later onAdLoaded no longer reaches the released wrapper.
        adWrapper = null
        jsWrapperFlow.release()
        super.releaseResources()
    }
}

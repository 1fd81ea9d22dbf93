/*
 * Base for mediated-ad handlers that turns mediator callbacks into events on the ad's EventBus and
 * drives a feature chain and a WebViewExtractor that it owns. Load and display callbacks first
 * report user consumption and then post their event. An impression starts the feature flow, and
 * releaseResources tears down params, extractor and features together.
 */
package p.haeg.adapter

abstract class BaseAdNetworkHandler(
    private val adNetworkParams: AdNetworkParams,
    private val features: AdFeatureChain
): MediatedAd {
    /**
     * Set once in init from the params, so it is the same bus as adNetworkParams.eventBus at
     * construction.
     */
    private var eventBus: EventBus
    private val listenerHolder : WebViewExtractor = WebViewExtractor()

    open fun onInit() {
    }

    open fun onPrepare() {
    }

    init {
        eventBus = adNetworkParams.eventBus
    }

    /**
     * Returns true on the first entry (an activity or player class name) present on the class
     * path; a null or empty list gives false.
     */
    fun containsVerifiableUrl(urls: List<String>?): Boolean {
        if (urls == null) return false
        for (entry in urls) {
            if (ClassChecker.isClassAvailable(entry)) {
                return true
            }
        }
        return false
    }
    /**
     * Posts to the global AdSdkManager bus, not this handler's bus, and only when the helper
     * reports the ad as resumed.
     */
    fun notifyUserConsumed(eventContext: Any?) {
        if (UserConsumptionHelper.isAdResumed(eventContext)) {
            AdSdkManager.eventBus.post(AdEventType.ON_USER_CONSUMED, eventContext)
        }
    }
    override fun getEventContext(): AdNetworkParams = adNetworkParams

    fun getNetworkParams(): AdNetworkParams = adNetworkParams

    fun getEventBus(): EventBus = eventBus

    fun getFeatures(): AdFeatureChain = features

    fun getListenerHolder(): WebViewExtractor = listenerHolder

    override fun onAdLoaded(ref: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        eventBus.post(AdEventType.ON_AD_LOADED,ref)
    }

    override fun setAdObject(adView: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        eventBus.post(AdEventType.ON_AD_DISPLAYED,adView)
    }

    /**
     * Impressions post no event here; only the feature chain reacts.
     */
    override fun onAdImpression() {
        features.startFlow()
    }

    override fun onAdClicked() {
        eventBus.post(AdEventType.ON_AD_CLICKED, true)
    }

    override fun onAdClosed() {
        eventBus.post(AdEventType.ON_AD_CLOSED, null)
    }

    override fun releaseResources() {
        adNetworkParams.release()
        listenerHolder.cancel()
        features.releaseFeatures()
    }
}

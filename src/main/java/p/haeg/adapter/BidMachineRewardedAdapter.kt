/*
 * Wraps a BidMachine rewarded ad, with a feature chain set to the MRAID display activity. The init
 * block loads the BidMachine rewarded config object before tracking setup. When data is bound, the
 * extractor payload becomes a BidMachineAdData. setAdObject shows that data in an activity and
 * posts the activity-displayed event. onAdLoaded uses the config's web view settings to locate the
 * ad's WebView for the blocking helper, and stopTracking reloads the config after the base
 * cleanup.
 */
package p.haeg.adapter

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BidMachineRewardedAdapter(adNetworkParams: AdNetworkParams) :
    AdWrapperBase(
        adNetworkParams,
        buildAdParams(adNetworkParams),
        false
    ) {
    /**
     * Null when the manager has no object or it is not a JsonConfigParser. In that case onAdLoaded
     * passes a null config to the finder.
     */
    private var bidMachineAdapter: JsonConfigParser? = null

    companion object {
        private fun buildAdParams(adNetworkParams: AdNetworkParams) =
            AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.BID_MACHINE,
                    displayActivityClassNameList = listOf("com.explorestack.iab.mraid.MraidActivity"),
                    adFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId
                )
            )
    }

    init {
        // Loaded before initAd, so the config is already in place when tracking is set up.
        loadBidMachineAdapter()
        // Initial setup of ad tracking
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun onAdDataBound(adObject: Any?, mediatorData: MediatorExtraData?) {
        if (adObject == null) return

        val adData = mediatorData ?: return

        // Payloads that are not an AdExtractor leave adAdapter unset.
        val rewardedAdData = getNetworkParams().adData as? AdExtractor<Any> ?: return

        // Replaces any earlier adAdapter, and only once the ad object, mediator data and extractor
        // payload are all present.
        adAdapter = BidMachineAdData(adObject, AdFormat.REWARDED, adData, rewardedAdData)
    }

    override fun setAdObject(adObject: Any?) {
        super.setAdObject(adObject)

        // An Activity argument is used directly. Anything else falls back to the holder's current
        // activity, which is also what gets posted.
        val currentActivity = if (adObject is Activity) adObject else ActivityHolder.getCurrentActivity()
        adAdapter?.showAd(currentActivity)
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, currentActivity)
    }

    override fun stopTracking() {
        super.stopTracking()
        loadBidMachineAdapter()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // After the base handling, any WebView found through the BID_MACHINE_REWARDED_WV lookup is
        // attached to blockingHelper.
        AdObjectFactory.findObject(
            AdCidType.BID_MACHINE_REWARDED_WV,
            WebView::class.java, adObject, bidMachineAdapter?.wvConfig?.md
        ) { rewardedWv ->
            blockingHelper.attachWebView(rewardedWv)
        }
    }

    private fun loadBidMachineAdapter() {
        // The safe cast leaves the field null rather than throwing when the object has another
        // type.
        bidMachineAdapter = AdapterManager.instance.getAdapterObject(
            AdSdk.BID_MACHINE,
            AdFormat.REWARDED
        ) as? JsonConfigParser?
    }

}

/*
 * Tracks a Prebid rewarded VAST ad. The init loads a PrebidRewardedConfig and then calls initAd,
 * and createAdWrapper wraps the ad in a PrebidInAppBiddingAd with a winning-bid tracker. On
 * display it reports user consumption and posts ON_AD_DISPLAYED. When dialogConfig exists, it also
 * searches for the InterstitialVideo and posts player-ready and dialog-displayed events. On load,
 * a preview WebView found in the ad is attached to jsWrapperFlow. adConfig is the shared state: it
 * is loaded in init and again in onInit, and it is read on display and on load.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

class PrebidRewardedVastAdapter(adNetworkParams: AdNetworkParams) :

    AdNetworkAdapterBase(adNetworkParams, buildFeatureChain(adNetworkParams)) {

    /**
     * Set only by loadRewardedConfig, and read through safe calls in onAdDisplayed and onAdLoaded.
     */
    private var adConfig: PrebidRewardedConfig? = null

    companion object {
        /**
         * Built before the base constructor runs, so it may use only the constructor argument and
         * not instance state. An empty activity list means no activity check gates this chain.
         */
        private fun buildFeatureChain(adNetworkParams: AdNetworkParams): AdFeatureChain =
            AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.PREBID,
                    displayActivityClassNameList = listOf(),
                    adFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = AdConfigHolder(
                        PlayerConfig(
                            AdSdk.PREBID,
                            AdFormat.REWARDED,
                            AdDataType.VAST,
                            adNetworkParams.scope,
                            AdCidType.PREBID_REWARDED_VAST_EXOPLAYER,
                            Dispatchers.Default,
                            Dispatchers.Main,
                            null,
                            PlayerConfigOwner.PREBID
                        )
                    )
                )
            )
    }

    init {
        // loadRewardedConfig runs first, so adConfig is already set when initAd starts.
        loadRewardedConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun createAdWrapper(
        adObject: Any?,
        adNetworkData: MediatorExtraData?
    ) {
        // Each call replaces adWrapper. The in-app bidding helper wraps the raw adObject, and the
        // whole wrapper is tagged REWARDED_AD_VAST.
        adWrapper = PrebidInAppBiddingAd(
            PrebidInAppBidding(adObject),
            PrebidWinningBidTracker(adNetworkParams),
            adNetworkData,
            AdType2.REWARDED_AD_VAST
        )
    }

    override fun onAdDisplayed(adObject: Any?) {
        // Consumption is reported for the ad object stored in the constructor's mediator data. The
        // adObject argument is what goes out with ON_AD_DISPLAYED.
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)
        // The dialog search runs only when Prebid's InterstitialVideo class is present and
        // dialogConfig is set. In that case md is read from dialogConfig.
        if (ClassChecker.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            adConfig?.dialogConfig?.run {
                AdObjectFactory.findObject(
                    AdCidType.PREBID_REWARDED_VAST_DIALOG,
                    org.prebid.mobile.rendering.views.interstitial.InterstitialVideo::class.java,
                    adObject,
                    md,
                    { adObjectFinal ->
                        notifyVideoReady(adObjectFinal)
                    }
                )
            }
        }
    }

    /**
     * A null search result posts nothing. Otherwise player-data-ready is posted before
     * dialog-displayed, in that order.
     */
    private fun notifyVideoReady(adObject: InterstitialVideo?) {
        if (adObject == null) {
            return
        }
        getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, adObject)
        getEventBus().post(AdEventType.ON_AD_DIALOG_DISPLAYED, adObject)
    }

    /**
     * Returns DO_NOT_WAIT regardless of any state.
     */
    override fun getVerificationStatus(): VerificationStatus =
        VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // The preview WebView is searched for only when wvConfig exists; when found it is
        // handed to JS detection.
        adConfig?.wvConfig?.run {
            AdObjectFactory.findObject(
                AdCidType.PREBID_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                adObject,
                md,
                { webview ->
                    jsWrapperFlow.attachWebView(webview)
                }
            )
        }
    }

    private fun loadRewardedConfig() {
        // This cast is non-null, so a null or differently typed result throws instead of leaving
        // adConfig null.
        adConfig = AdapterManager.getInstance()
            .getAdapterObject(AdSdk.PREBID, AdFormat.REWARDED) as PrebidRewardedConfig
    }

    /**
     * The config is read again after the base init, so a newer adapter config replaces the cached
     * one.
     */
    override fun onInit() {
        super.onInit()
        loadRewardedConfig()
    }
}

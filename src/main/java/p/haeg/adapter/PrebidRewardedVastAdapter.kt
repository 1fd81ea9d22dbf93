package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

/**
 * Adapter for Prebid rewarded VAST ads; it binds the ad, finds the dialog and preview WebView from
 * config paths, and emits player and dialog events.
 */
class PrebidRewardedVastAdapter(adNetworkParams: AdNetworkParams) :

    AdNetworkAdapterBase(adNetworkParams, buildFeatureChain(adNetworkParams)) {

    private var adConfig: PrebidAdNetworkRewardedConfig? = null

    companion object {
        /**
         * Built before the base constructor runs, so it may use only the constructor argument and
         * not instance state. Empty requiredClasses means no class check gates this chain.
         */
        private fun buildFeatureChain(adNetworkParams: AdNetworkParams): AdFeatureChain =
            AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    mediationSdk = AdSdk.PREBID,
                    requiredClasses = listOf(),
                    adFormat = AdFormat.REWARDED,
                    adSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adId = adNetworkParams.mediatorExtraData.mediatorUnitId,
                    featuresConfig = AdConfigHolder(
                        PlayerConfig(
                            mediationSdk = AdSdk.PREBID,
                            adFormat = AdFormat.REWARDED,
                            dataType = AdDataType.VAST,
                            scope = adNetworkParams.scope,
                            adCidType = AdCidType.PREBID_REWARDED_VAST_EXOPLAYER
                        )
                    )
                )
            )
    }

    /**
     * The config must be loaded before the session is created, so that hooks fired from it can
     * already see adConfig.
     */
    init {
        loadRewardedConfig()
        createAdSession(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindAd(
        adObject: Any?,
        adNetworkData: MediatorExtraData?
    ) {
        // The winning bid tracker is paired with the Prebid bidding wrapper so the display is tied
        // to the bid that won.
        bindingObj = PrebidInAppBiddingAd(
            PrebidInAppBidding(adObject),
            PrebidWinningBidTracker(adNetworkParams),
            adNetworkData,
            AdType2.REWARDED_AD_VAST
        )
    }

    /**
     * Display data is set before ON_AD_DISPLAYED is emitted, so listeners of that event read
     * current data.
     */
    override fun onAdDisplayed(adObject: Any?) {
        setDisplayData(adNetworkParams.mediatorExtraData.displayData)
        eventBus.emit(AdEventType.ON_AD_DISPLAYED, adObject)
        // The Prebid rendering class may be absent at runtime; the class check keeps the
        // InterstitialVideo reference from being resolved when it is missing.
        if (ClassChecker.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            // With no dialog config nothing further happens, and only the displayed event is sent.
            adConfig?.dialogConfig?.run {
                AdObjectFactory.findObject(
                    AdCidType.PREBID_REWARDED_VAST_DIALOG,
                    org.prebid.mobile.rendering.views.interstitial.InterstitialVideo::class.java,
                    adObject,
                    vastMD,
                    { adObjectFinal ->
                        notifyVideoReady(adObjectFinal)
                    }
                )
            }
        }
    }

    /**
     * A null result means the dialog object was not found, and no event is sent. Player data is
     * emitted before the dialog display event.
     */
    private fun notifyVideoReady(adObject: InterstitialVideo?) {
        if (adObject == null) {
            return
        }
        eventBus.emit(AdEventType.ON_AD_PLAYER_DATA_READY, adObject)
        eventBus.emit(AdEventType.ON_AD_DIALOG_DISPLAYED, adObject)
    }

    /**
     * Verification is not held back until display.
     */
    override fun isAdNetworkDiagnosingOnlyOnDisplay(): VerificationStatus =
        VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // The preview WebView is searched for only when previewConfig exists; when found it is
        // handed to JS detection.
        adConfig?.previewConfig?.run {
            AdObjectFactory.findObject(
                AdCidType.PREBID_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                adObject,
                vastMD,
                { webview ->
                    jsDetectionStrategy.bindWebView(webview as WebView)
                }
            )
        }
    }

    private fun loadRewardedConfig() {
        adConfig = AdapterManager.getInstance()
            .getAdapterObject(AdSdk.PREBID, AdFormat.REWARDED) as PrebidAdNetworkRewardedConfig
    }

    /**
     * The config is read again after the base reset, so a newer adapter config replaces the cached
     * one.
     */
    override fun reset() {
        super.reset()
        loadRewardedConfig()
    }
}

/*
 * Interstitial adapter for Prebid-rendered ads, reading its bidder and player configuration
 * through PrebidConfigProvider. On load it finds the ad's WebView by reflection and attaches it to
 * the JS wrapper flow. On display it marks the ad consumed, posts the display event and, when the
 * Prebid video class is present, finds the video object and posts player-data and dialog events.
 * Stopping refreshes the display controller, and releasing resources unregisters the player
 * controller's listener.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

class PrebidInterstitialAdapter2(
    adNetworkParams: AdNetworkParams,
    val reflectionIdParams: PrebidMediationRefIdParams,
) : AdNetworkAdapterBase(
    adNetworkParams,
    createFeatureChain(adNetworkParams, reflectionIdParams)
), AdConfigProvider {

    internal val displayController = PrebidConfigProvider(adNetworkParams)
    val playerController = PrebidDialogForceCloseHandler(adNetworkParams)

    init {
        // This init block runs after the two controller properties above are initialized, so both
        // exist when initAd runs.
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun getBidderConfig(): AdNetworkRemoteConfig {
        return displayController.getBidderConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        // Returned for every ad, regardless of its state.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        return displayController.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun createAdWrapper(adObject: Any?, mediatorData: MediatorExtraData?) {
        // Stays null when there is no bidding data. adData must be a PrebidMetaDataExtractor here,
        // or the cast throws.
        adWrapper = adNetworkParams.bidding?.let { bidding ->
            PrebidInAppBiddingAd(
                bidding,
                adNetworkParams.adData as PrebidMetaDataExtractor,
                mediatorData,
                AdType2.INTERSTITIAL_VAST
            )
        }
    }

    override fun onAdDisplayed(adObject: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)
        // The video class is only present when the Prebid rendering module is on the classpath
        if (ClassChecker.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            // Without a dialog config, no video lookup is made. The callback posts both events
            // only for a non-null video, player data first.
            val details = getBidderConfig().adDialogConfig
            if (details != null) {
                AdObjectFactory.findObject(
                    reflectionIdParams.getAndroidDialog(),
                    InterstitialVideo::class.java,
                    adObject,
                    details.md,
                ) { video ->
                    video?.let {
                        getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, it)
                        getEventBus().post(AdEventType.ON_AD_DIALOG_DISPLAYED, it)
                    }
                }
            }
        }
    }

    override fun onAdLoaded(adObject: Any?) {
        // The base load handling runs before the WebView lookup. The flow is read into a local so
        // the callback uses the flow present at load time.
        super.onAdLoaded(adObject)
        val details = getBidderConfig().webViewConfig
        if (details != null) {
            val webViewFlow = jsWrapperFlow
            AdObjectFactory.findObject(
                reflectionIdParams.getWebView(),
                WebView::class.java,
                adObject,
                details.md,
            ) { webView ->
                webViewFlow.attachWebView(webView)
            }
        }
    }

    fun stopPlayerController() {
        playerController.unregisterListener()
    }

    fun stopRenderer() {
        displayController.refresh()
    }

    override fun onStop() {
        super.onStop()
        stopRenderer()
    }

    private companion object {
        /**
         * Lives in the companion because it runs as a superclass constructor argument, before this
         * instance exists.
         */
        private fun createFeatureChain(
            adNetworkParams: AdNetworkParams,
            reflectionIdParams: PrebidMediationRefIdParams,
        ): AdFeatureChain {
            // Fixes the SDK to PREBID and the format to INTERSTITIAL, with a VAST player config
            // that uses the Default and Main dispatchers and the PREBID owner.
            val featuresParams = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                emptyList(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId,
                AdConfigHolder(
                    PlayerConfig(adNetworkParams.mediatorExtraData.mediatorSdk, AdFormat.INTERSTITIAL, AdDataType.VAST, adNetworkParams.scope, reflectionIdParams.getExoPlayer(), Dispatchers.Default, Dispatchers.Main, null, PlayerConfigOwner.PREBID)
                )
            )
            return AdFeatureChain(featuresParams)
        }
    }

    override fun releaseResources() {
        super.releaseResources()
        stopPlayerController()
    }

}

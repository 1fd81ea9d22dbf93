/*
 * Adapts a Prebid rewarded VAST ad to the SDK's feature chain, with a player muter set up for the
 * Prebid VAST player of the mediator. The adapter calls initAd on construction and serves its
 * player and bidder configs from a PrebidConfigProvider, which onInit refreshes. On load it finds
 * the ad's WebView through the bidder config and attaches it to the JS wrapper flow. On display it
 * posts the displayed event and, when Prebid's InterstitialVideo class is present, finds the
 * dialog and posts player-data and dialog events for it.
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

class RewardedVastAdapter2(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: PrebidMediationRefIdParams
) : AdNetworkAdapterBase(
    adNetworkParams,
    AdFeatureChain(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.PREBID,
            displayActivityClassNameList = emptyList(),
            adFormat = AdFormat.REWARDED,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            playerMuter = AdConfigHolder(
                PlayerConfig(
                    adapterGroup = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adapterKey = AdFormat.REWARDED,
                    playerGroup = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    adCidType = reflectionIdParams.getExoPlayer(),
                    extractorContext = Dispatchers.Default,
                    dispatcher = Dispatchers.Main,
                    logTag = null,
                    playerKey = PlayerConfigOwner.PREBID
                )
            )
        )
    )
), AdConfigProvider {

    private val adapterHelper = PrebidConfigProvider(adNetworkParams)

    init {
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase =
        adapterHelper.getPlayerConfig(adDataType, playerConfigOwner)

    override fun getBidderConfig(): AdNetworkRemoteConfig =
        adapterHelper.getBidderConfig()

    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    fun cleanUp() {
        adapterHelper.refresh()
    }

    override fun createAdWrapper(adObject: Any?, extraData: MediatorExtraData?) {
        // adWrapper is set to null when the params carry no bidding object.
        adWrapper = adNetworkParams.bidding?.let {
            PrebidInAppBiddingAd(
                inAppBidding = it,
                dataExtractor = PrebidBidResponseLoader(adNetworkParams),
                mediatorExtraData = extraData,
                adObjectType = AdType2.REWARDED_AD_VAST
            )
        }
    }

    override fun onAdDisplayed(adObject: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObject)
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)

        // The class check comes before InterstitialVideo::class.java is touched, so the lookup is
        // skipped rather than failing when that Prebid class is not on the classpath; a missing
        // dialog config also skips it.
        if (ClassChecker.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            val adDialogConfig = getBidderConfig().adDialogConfig ?: return

            AdObjectFactory.findObject(
                reflectionIdParams.getAndroidDialog(),
                InterstitialVideo::class.java,
                adObject,
                adDialogConfig.md
            ) { refAd ->
                refAd?.apply {
                    // Player-data-ready is posted before dialog-displayed, both with the found
                    // InterstitialVideo; a null result posts nothing.
                    getEventBus().post(
                        AdEventType.ON_AD_PLAYER_DATA_READY,
                        this
                    )
                    getEventBus().post(AdEventType.ON_AD_DIALOG_DISPLAYED, this)
                }
            }
        }
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)

        // Runs after the base class load handling; without a web view config no WebView is
        // searched.
        val webViewConfig = getBidderConfig().webViewConfig ?: return

        AdObjectFactory.findObject(
            reflectionIdParams.getWebView(),
            WebView::class.java,
            adObject,
            webViewConfig.md
        ) { webView ->
            jsWrapperFlow.attachWebView(webView)
        }
    }

    override fun onInit() {
        // The base init runs first, then the config helper is refreshed.
        super.onInit()
        cleanUp()
    }
}

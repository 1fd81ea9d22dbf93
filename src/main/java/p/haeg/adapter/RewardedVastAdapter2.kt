package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

/**
 * Rewarded VAST adapter for Prebid ads under a mediator. Player config is requested with PREBID as
 * owner.
 */
class RewardedVastAdapter2(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: PrebidMediationRefIdParams
) : AdNetworkAdapterBase(
    adNetworkParams,
    AdFeatureChain(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            scope = adNetworkParams.scope,
            adSdk = AdSdk.PREBID,
            features = emptyList(),
            adFormat = AdFormat.REWARDED,
            mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            mediationId = adNetworkParams.mediatorExtraData.mediaId,
            config = AdConfigHolder(
                AdRequestConfig(
                    sdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adFormat = AdFormat.REWARDED,
                    playerType = PlayerType.VAST,
                    scope = adNetworkParams.scope,
                    playerCidType = reflectionIdParams.player,
                    playerConfigOwner = PlayerConfigOwner.PREBID
                )
            )
        )
    )
), AdConfigProvider {

    private val adapterHelper = PrebidConfigProvider(adNetworkParams)

    init {
        // Property initializers run in declaration order, so adapterHelper already exists when
        // initAd runs here.
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(adDataType: PlayerType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? =
        adapterHelper.getPlayerConfig(adDataType, playerConfigOwner)

    override fun getConfig(): AdNetworkRemoteConfig =
        adapterHelper.loadConfig()

    /**
     * Verification does not wait for this ad.
     */
    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    fun cleanUp() {
        adapterHelper.refresh()
    }

    override fun attachListener(adObject: Any?, extraData: MediatorExtraData?) {
        // adWrapper stays null when the params carry no in-app bidding data.
        adWrapper = adNetworkParams.inAppBidding?.let {
            PrebidInAppBiddingAd(
                inAppBidding = it,
                bidResponseLoader = PrebidBidResponseLoader(adNetworkParams),
                mediatorExtraData = extraData,
                adHtmlType = AdHtmlType.REWARDED_AD_VAST
            )
        }
    }

    override fun onAdDisplayed(adObject: Any?) {
        setPlacementId(adNetworkParams.mediatorExtraData.placementId)
        eventBus.post(AdEventType.ON_AD_DISPLAYED, adObject)

        // Checked first so that InterstitialVideo is never referenced when that class is missing
        // at runtime.
        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            val adDialogConfig = getConfig().adDialogConfig ?: return

            AdObjectFactory.findObject(
                reflectionIdParams.androidDialog,
                InterstitialVideo::class.java,
                adObject,
                adDialogConfig.vastMD
            ) { refAd ->
                refAd?.apply {
                    // Player data is posted before the dialog event, and both are posted only when
                    // an object was resolved.
                    eventBus.post(
                        AdEventType.ON_AD_PLAYER_DATA_READY,
                        this
                    )
                    eventBus.post(AdEventType.ON_AD_DIALOG_DISPLAYED, this)
                }
            }
        }
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)

        // Without a webview config, no JS wrapper is attached.
        val webViewConfig = getConfig().webViewConfig ?: return

        AdObjectFactory.findObject(
            reflectionIdParams.webView,
            WebView::class.java,
            adObject,
            webViewConfig.vastMD
        ) { webView ->
            jsWrapperFlow.attach(webView)
        }
    }

    override fun onReset() {
        super.onReset()
        // Reset also refreshes the helper's config state.
        cleanUp()
    }
}

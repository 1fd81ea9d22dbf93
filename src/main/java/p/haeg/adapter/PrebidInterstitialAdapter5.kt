package p.haeg.adapter

import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

/**
 * Prebid interstitials use VAST data and an ExoPlayer-based player config.
 */
internal class PrebidInterstitialAdapter5(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapterBase(
        adNetworkParams, AdFeatureChain(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                emptyList(),
                adFormat = AdFormat.INTERSTITIAL,
                mediatorName = adNetworkParams.mediatorExtraData.getMediatorSdk(),
                mediatorAdUnitId = adNetworkParams.mediatorExtraData.mediatorAdUnitId,
                playerMuter = AdConfigHolder(
                    PlayerConfig(
                        AdSdk.PREBID,
                        AdFormat.INTERSTITIAL,
                        AdDataType.VAST,
                        adNetworkParams.scope,
                        AdCidType.PREBID_INTERSTITIAL_VAST_EXOPLAYER
                    )
                )
            )
        )
    ) {
    private var interstitialConfig: PrebidAdNetworkInterstitialConfig? = null
    private val vastHelper = PrebidDialogForceCloseHandler(adNetworkParams)
    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    init {
        loadInterstitialConfig()
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun attachMetaData(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // This uses the same Prebid extractor cast, tagged as INTERSTITIAL_VAST.
        adAdapter = PrebidInAppBiddingAd(
            PrebidInAppBidding(adObject),
            networkParams.metaDataExtractor as PrebidMetaDataExtractor,
            mediatorExtraData,
            AdType.INTERSTITIAL_VAST
        )
    }

    override fun showAd(adObject: Any?) {
        setNetworkName(networkParams.mediatorExtraData.networkName)
        eventBus.post(AdEventType.ON_AD_DISPLAYED, adObject)
        // The class is checked by name first, so the InterstitialVideo::class.java reference below
        // is never evaluated when the Prebid rendering module is absent.
        if (ClassChecker.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            // Without a dialog config only ON_AD_DISPLAYED is posted.
            interstitialConfig?.dialogConfig?.let { verificationConfig ->
                AdObjectFactory.findObject(
                    AdCidType.PREBID_INTERSTITIAL_VAST_DIALOG,
                    InterstitialVideo::class.java,
                    adObject,
                    verificationConfig.vastMD
                ) {
                    // Neither event is posted when the lookup yields null. Player data is posted
                    // before the dialog-displayed event, and both carry the found dialog.
                    it?.let {
                        eventBus.post(AdEventType.ON_AD_PLAYER_DATA_READY, it)
                        eventBus.post(AdEventType.ON_AD_DIALOG_DISPLAYED, it)
                    }
                }
            }
        }
    }

    override fun refreshConfig() {
        super.refreshConfig()
        loadInterstitialConfig()
    }

    private fun stopVast() {
        vastHelper.unregisterListener()
    }

    private fun loadInterstitialConfig() {
        // The cast is non-nullable, so a missing Prebid interstitial config throws here.
        interstitialConfig =
            AdapterManager.getInstance().getAdapterObject(AdSdk.PREBID, AdFormat.INTERSTITIAL)
                    as PrebidAdNetworkInterstitialConfig
    }

    /**
     * Base resources are released first, then the dialog close handler's listener is unregistered.
     */
    override fun releaseResources() {
        super.releaseResources()
        stopVast()
    }
}

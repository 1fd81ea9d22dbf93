/*
 * Interstitial adapter whose feature chain carries an AdConfigHolder over a VAST player config,
 * with Dispatchers.Default and Dispatchers.Main passed in that order. The config is loaded at
 * construction and again in onInit. createAdWrapper wraps the ad for in-app bidding. onAdDisplayed
 * posts the display events and then looks up the InterstitialVideo dialog inside the ad object.
 * The dialog is announced only when the lookup finds one. releaseResources runs the base cleanup
 * and then unregisters the dialog helper's listener.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

internal class PrebidInterstitialAdapter5(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapterBase(
        adNetworkParams, AdFeatureChain(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                displayActivityClassNameList = emptyList(),
                adFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = AdConfigHolder(
                    PlayerConfig(
                        AdSdk.PREBID,
                        AdFormat.INTERSTITIAL,
                        AdDataType.VAST,
                        adNetworkParams.scope,
                        AdCidType.PREBID_INTERSTITIAL_VAST_EXOPLAYER,
                        Dispatchers.Default,
                        Dispatchers.Main,
                        null,
                        PlayerConfigOwner.PREBID
                    )
                )
            )
        )
    ) {
    private var interstitialConfig: InterstitialAdConfig? = null
    /**
     * The helper is created per adapter from the same params, and its listener is unregistered in
     * releaseResources.
     */
    private val vastHelper = PrebidDialogForceCloseHandler(adNetworkParams)
    /**
     * The status is fixed to DO_NOT_WAIT whatever the ad state.
     */
    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    init {
        loadInterstitialConfig()
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun createAdWrapper(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // The extractor cast has the same precondition as the banner adapter, and this wrapper is
        // marked with AdType2.INTERSTITIAL_VAST.
        adWrapper = PrebidInAppBiddingAd(
            PrebidInAppBidding(adObject),
            getNetworkParams().adData as PrebidMetaDataExtractor,
            mediatorExtraData,
            AdType2.INTERSTITIAL_VAST
        )
    }

    override fun onAdDisplayed(adObject: Any?) {
        notifyUserConsumed(getNetworkParams().mediatorExtraData.adObject)
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)
        // InterstitialVideo::class.java is referenced only after this class check passes, and
        // nothing further happens without a dialog config.
        if (ClassChecker.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            interstitialConfig?.dialogConfig?.let { verificationConfig ->
                AdObjectFactory.findObject(
                    AdCidType.PREBID_INTERSTITIAL_VAST_DIALOG,
                    InterstitialVideo::class.java,
                    adObject,
                    verificationConfig.md
                ) {
                    // The callback may get null, and the two events are posted only for a found
                    // dialog: player data ready first, then dialog displayed.
                    it?.let {
                        getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, it)
                        getEventBus().post(AdEventType.ON_AD_DIALOG_DISPLAYED, it)
                    }
                }
            }
        }
    }

    override fun onInit() {
        super.onInit()
        loadInterstitialConfig()
    }

    private fun stopVast() {
        vastHelper.unregisterListener()
    }

    private fun loadInterstitialConfig() {
        interstitialConfig =
            AdapterManager.getInstance().getAdapterObject(AdSdk.PREBID, AdFormat.INTERSTITIAL)
                    as InterstitialAdConfig
    }

    override fun releaseResources() {
        // The base resources are released before the helper's listener is unregistered.
        super.releaseResources()
        stopVast()
    }
}

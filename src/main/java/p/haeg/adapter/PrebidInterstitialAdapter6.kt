/*
 * Interstitial wrapper for Prebid that takes player and bidder config from PrebidConfigProvider
 * and uses it for reflective lookups. On setAdObject it finds the AdInterstitialDialog and posts
 * ON_AD_DIALOG_DISPLAYED on the event bus. On onAdLoaded it hands the ad's WebView to
 * blockingHelper. stopTracking refreshes the config, and releaseResources unregisters the dialog
 * handler's listener.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

internal class PrebidInterstitialAdapter6(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: PrebidMediationRefIdParams
) : AdWrapperBase(
    adNetworkParams,
    AdFeatureChain(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.PREBID,
            displayActivityClassNameList = emptyList(),
            adFormat = AdFormat.INTERSTITIAL,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            playerMuter = null
        )
    ),
    false
), AdConfigProvider {

    /**
     * Both helpers are declared above init, so they are built before initAd runs.
     */
    private val configLoader = PrebidConfigProvider(adNetworkParams)

    private val helper = PrebidDialogForceCloseHandler(adNetworkParams)

    init {
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, FileUrlEnricher())
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return configLoader.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun getBidderConfig(): AdNetworkRemoteConfig {
        return configLoader.getBidderConfig()
    }

    override fun onAdDataBound(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without bidding data adAdapter becomes null. The cast throws if adData is not a
        // PrebidMetaDataExtractor.
        adAdapter = getNetworkParams().bidding?.let {
            PrebidInAppBiddingAd(
                it,
                getNetworkParams().adData as PrebidMetaDataExtractor,
                mediatorExtraData
            )
        }
    }

    override fun setAdObject(ad: Any?) {
        super.setAdObject(ad)
        // The class check comes first because the class literal below needs the Prebid dialog
        // class at run time. Without a dialog config no lookup happens.
        if (ClassChecker.isClassAvailable(className = "org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            getBidderConfig().adDialogConfig?.let {
                AdObjectFactory.findObject(
                    reflectionIdParams.getAndroidDialog(),
                    AdInterstitialDialog::class.java,
                    ad,
                    it.md
                ) { adInterstitialDialog ->
                    adInterstitialDialog?.let {
                        // Only a found dialog is posted, so a null result sends no event.
                        getEventBus().post(AdEventType.ON_AD_DIALOG_DISPLAYED, it)
                    }
                }
            }
        }
    }

    override fun stopTracking() {
        super.stopTracking()
        resetConfigLoader()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // WebView is a platform class, so no class check is needed here. A missing webViewConfig
        // skips the lookup.
        getBidderConfig().webViewConfig?.let {
            AdObjectFactory.findObject(
                reflectionIdParams.getWebView(), WebView::class.java, ad, it.md, blockingHelper::attachWebView
            )
        }
    }

    private fun resetDisplayHelper() {
        helper.unregisterListener()
    }

    private fun resetConfigLoader() {
        configLoader.refresh()
    }

    override fun releaseResources() {
        super.releaseResources()
        resetDisplayHelper()
    }
}

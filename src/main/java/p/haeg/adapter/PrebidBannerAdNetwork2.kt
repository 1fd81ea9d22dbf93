/*
 * Tracks a Prebid banner shown through a mediator. The companion builds a feature chain with no
 * display activities and the mediator's SDK and ad unit. The init block starts tracking on the ad
 * view. Player and bidder configs come from PrebidConfigProvider. On load, the Prebid object
 * replaces the loaded ad, and a WebView found inside it along the remote config's path is attached
 * to jsWrapperFlow. Releasing also refreshes the config provider.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidBannerAdNetwork2(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapterBase(adNetworkParams, createFeatureChain(adNetworkParams)),
    AdConfigProvider {
    /**
     * Declared before the init block, so it is already set if initAd reads configs during
     * construction.
     */
    private val prebidBidderProvider = PrebidConfigProvider(adNetworkParams)

    companion object {
        // No activities are listed, and the mediation network and ad unit come from the mediator
        // data passed in.
        private fun createFeatureChain(params: AdNetworkParams): AdFeatureChain {
            val featureParams = FeaturesParams(
                params.eventBus,
                params.scope,
                adSdk = AdSdk.PREBID,
                displayActivityClassNameList = listOf(),
                adFormat = AdFormat.BANNER,
                mediationSdk = params.mediatorExtraData.mediatorSdk,
                adUnitId = params.mediatorExtraData.adUnitId,
                playerMuter = null
            )
            return AdFeatureChain(featureParams)
        }
    }

    init {
        // Runs during construction with no extra argument.
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * Left empty, so displays do not reach the base class's handling.
     */
    override fun onAdDisplayed(ad: Any?) {
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase = prebidBidderProvider.getPlayerConfig(adDataType, playerConfigOwner)

    override fun createAdWrapper(adObject: Any?, mediatorData: MediatorExtraData?) {
        // Built only when the network params carry bidding data; otherwise adWrapper becomes null.
        // adData must be a PrebidMetaDataExtractor or the cast throws.
        adWrapper = getNetworkParams().bidding?.let {
            PrebidInAppBiddingAd(
                inAppBidding = it,
                dataExtractor = getNetworkParams().adData as PrebidMetaDataExtractor,
                mediatorExtraData = mediatorData,
                adObjectType = AdType2.NATIVE_BANNER_AD
            )
        }
    }

    override fun onAdLoaded(ad: Any?) {
        // The base class gets the object from PrebidObjectProvider, not the ad passed in.
        val prebidObject = PrebidObjectProvider.getPrebidObject(getNetworkParams())
        super.onAdLoaded(prebidObject)

        // Without a WebView config no WebView search is made.
        val webViewConfig = getBidderConfig().webViewConfig ?: return
        // Searches the Prebid object for a WebView and passes any match to jsWrapperFlow.
        AdObjectFactory.findObject(
            AdCidType.PREBID_GAM_BANNER_VAST_WEBVIEW,
            WebView::class.java,
            prebidObject,
            webViewConfig.md,
            { webView -> jsWrapperFlow.attachWebView(webView) }
        )
    }

    override fun getBidderConfig(): AdNetworkRemoteConfig = prebidBidderProvider.getBidderConfig()

    /**
     * Prebid banners never make verification wait.
     */
    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    override fun releaseResources() {
        super.releaseResources()
        release()
    }

    /**
     * Refreshes the config provider so later reads fetch current configs.
     */
    fun release() {
        prebidBidderProvider.refresh()
    }
}

/*
 * Wraps a Prebid banner ad. The feature chain is set up for PREBID and BANNER, and the ad is
 * initialised with a FileUrlEnricher. Player and bidder configs both come from one
 * PrebidConfigProvider. Binding ad data creates a PrebidInAppBiddingAd when a bidding object
 * exists. Loading looks up the ad's WebView using the reflection id and the bidder's web view
 * config. stopTracking refreshes the provider after the base stop.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Adapter for Prebid banner ads.
 */
class PrebidBannerAdapter4(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: PrebidMediationRefIdParams
) : AdWrapperBase(
    adNetworkParams, AdFeatureChain(
        FeaturesParams(
            adNetworkParams.eventBus, adNetworkParams.scope,
            AdSdk.PREBID, emptyList(), AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adUnitId,
            null
        )
    ), false
), AdConfigProvider {

    /**
     * Declared above init, so it is created before initAd runs, because Kotlin runs initializers
     * in declaration order.
     */
    private val dataProvider = PrebidConfigProvider(adNetworkParams)

    init {
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, FileUrlEnricher())
    }

    /**
     * Returns the player config for the given ad data type and owner.
     */
    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        return dataProvider.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun getBidderConfig(): AdNetworkRemoteConfig {
        return dataProvider.getBidderConfig()
    }

    /**
     * Creates the in-app bidding ad handler when an in-app bidding object is present.
     */
    override fun onAdDataBound(adObject: Any?, networkAd: MediatorExtraData?) {
        val api = getNetworkParams().bidding
        // A null bidding object sets adAdapter to null.
        adAdapter = api?.let {
            PrebidInAppBiddingAd(
                it, BannerHandler(getNetworkParams()), networkAd
            )
        }
    }

    override fun stopTracking() {
        super.stopTracking()
        // Refreshes the provider that later getPlayerConfig and getBidderConfig calls go through.
        release()
    }


    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)

        // With no web view config in the bidder config, no WebView lookup is made.
        getBidderConfig().webViewConfig?.let { config ->
            AdObjectFactory.findObject<WebView>(
                reflectionIdParams.getWebView(), WebView::class.java,
                adObject, config.md,
                blockingHelper::attachWebView
            )
        }
    }


    private fun release() {
        dataProvider.refresh()
    }
}

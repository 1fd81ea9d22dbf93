/*
 * Tracks a Prebid interstitial shown through the Google ads activity, using no player muter and a
 * feature chain built from the network params' event bus, scope and mediator data. Construction
 * runs initAd with a FileUrlEnricher. Binding data creates a PrebidInAppBiddingAd only when the
 * params carry a bidding object. Setting the ad object formats the payload for an activity and
 * posts an activity-displayed event. On load, a configured WebView lookup attaches the ad's MRAID
 * WebView to the blocking helper. Config lookups go through a PrebidConfigProvider, which is
 * refreshed when tracking stops.
 */
package p.haeg.adapter

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidInterstitialAdNetwork(
    adNetworkParams: AdNetworkParams,
) : AdWrapperBase(
        adNetworkParams,
        AdFeatureChain(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                displayActivityClassNameList = listOf("com.google.android.gms.ads.AdActivity"),
                adFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = null,
            ),
        ),
        false,
    ),
    AdConfigProvider {
    private val adNetworkDelegate: PrebidConfigProvider = PrebidConfigProvider(adNetworkParams)

    init {
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, FileUrlEnricher())
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase = adNetworkDelegate.getPlayerConfig(adDataType, playerConfigOwner)

    override fun onAdDataBound(
        adObject: Any?,
        mediatorAd: MediatorExtraData?,
    ) {
        // A null bidding sets adAdapter to null. adData must be a PrebidMetaDataExtractor, or the
        // cast throws ClassCastException.
        adAdapter =
            getNetworkParams().bidding?.let { bidding ->
                PrebidInAppBiddingAd(
                    bidding,
                    getNetworkParams().adData as PrebidMetaDataExtractor,
                    mediatorAd,
                )
            }
    }

    override fun setAdObject(adObject: Any?) {
        super.setAdObject(adObject)
        // When the ad object is not an Activity, ActivityHolder's current activity is used
        // instead.
        val activity =
            if (adObject is Activity) {
                adObject
            } else {
                ActivityHolder.getCurrentActivity()
            }

        // Skipped if onAdDataBound produced no controller, e.g. when bidding was null.
        adAdapter?.formatPayload(activity)
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    override fun stopTracking() {
        super.stopTracking()
        // Stopping tracking also refreshes the delegate so later configs are fetched fresh.
        releaseDelegate()
    }

    override fun getBidderConfig(): AdNetworkRemoteConfig = adNetworkDelegate.getBidderConfig()

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // With no webViewConfig in the bidder config, no WebView search happens. Otherwise its md
        // value and the blocking helper's attachWebView are passed to AdObjectFactory.findObject.
        getBidderConfig().webViewConfig?.let {
            AdObjectFactory.findObject(
                AdCidType.PREBID_GAM_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                adObject,
                it.md,
                blockingHelper::attachWebView,
            )
        }
    }

    fun releaseDelegate() {
        adNetworkDelegate.refresh()
    }
}

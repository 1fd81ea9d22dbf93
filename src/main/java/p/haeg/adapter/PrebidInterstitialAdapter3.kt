/*
 * Connects a Prebid interstitial to the shared adapter base, with a feature chain that watches the
 * AdMob AdActivity as its display activity. Bidder and player configs come from a
 * PrebidConfigProvider, which is refreshed when resources are released. When the params carry
 * in-app bidding, createAdWrapper builds a bidding ad with VAST interstitial markup, and
 * onAdDisplayed shows it in the current activity. onAdLoaded passes the base class the Prebid
 * object from the params. If a WebView config exists, it attaches a WebView found in the loaded ad
 * to the JS wrapper flow.
 */
package p.haeg.adapter

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidInterstitialAdapter3(
    adNetworkParams: AdNetworkParams,
) : AdNetworkAdapterBase(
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
            playerMuter = null
        )
    )
), AdConfigProvider {

    /**
     * Holds the Prebid config; clearInterstitial refreshes it after release.
     */
    private val prebidConfigProvider = PrebidConfigProvider(adNetworkParams)

    init {
        // Runs after prebidConfigProvider is assigned, because Kotlin runs property initialisers
        // and init blocks in declaration order.
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        return prebidConfigProvider.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun createAdWrapper(adObject: Any?, extraDataValue: MediatorExtraData?) {
        // adWrapper stays null when the params have no in-app bidding. The cast throws if
        // the extractor is not a PrebidMetaDataExtractor.
        adWrapper = getNetworkParams().bidding?.let { inAppBidding ->
            val meta = getNetworkParams().adData as PrebidMetaDataExtractor
            PrebidInAppBiddingAd(inAppBidding, meta, extraDataValue, AdType2.INTERSTITIAL_VAST)
        }
    }

    override fun onAdDisplayed(adObject: Any?) {
        // The placement id becomes the ad id, or an empty string when there is none, before any
        // display event is posted.
        getNetworkParams().adId = getNetworkParams().mediatorExtraData.placementId.orEmpty()
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)
        // Uses the display object when it is an Activity, otherwise the tracked current activity.
        // The displayed event precedes showing, and the activity event follows it.
        val activity = (adObject as? Activity) ?: ActivityHolder.getCurrentActivity()
        adWrapper?.showAd(activity)
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    override fun releaseResources() {
        super.releaseResources()
        // Runs after the base cleanup and reloads the Prebid config.
        clearInterstitial()
    }

    override fun getBidderConfig(): AdNetworkRemoteConfig = prebidConfigProvider.getBidderConfig()

    /**
     * Every ad gets DO_NOT_WAIT.
     */
    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(bwAd: Any?) {
        // The base class receives the Prebid object resolved from the params, not bwAd. bwAd is
        // only searched for a WebView.
        super.onAdLoaded(PrebidObjectProvider.getPrebidObject(getNetworkParams()))
        getBidderConfig().webViewConfig?.let { details ->
            AdObjectFactory.findObject(
                InneractiveValue.PREBID_GAM_INTERSTITIAL_VAST_WEBVIEW,
                WebView::class.java,
                bwAd,
                details.md,
                jsWrapperFlow::attachWebView
            )
        }
    }

    fun clearInterstitial() {
        prebidConfigProvider.refresh()
    }
}

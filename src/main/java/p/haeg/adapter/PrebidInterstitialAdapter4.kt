package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

/**
 * AppHarbr adapter for **Prebid interstitial ads**.
 *
 * Routes ad lifecycle events through [AdFeatureChain] (top-level) and additionally
 * holds a [PrebidDialogForceCloseHandler] whose listener is unregistered on release.
 *
 * **Scenario:**
 * ```
 * Prebid interstitial
 *     │
 *     ├─ onAdLoaded       → bind inner WebView (PREBID_INTERSTITIAL_MRAID_WEBVIEW)
 *     ├─ onAdDisplayed    → bind MRAID dialog (PREBID_INTERSTITIAL_MRAID_DIALOG)
 *     │                     and post ON_AD_DIALOG_DISPLAYED
 *     ├─ stopTracking     → reload config
 *     └─ releaseResources → unregister dialog helper listener
 * ```
 *
 * @param adNetworkParams Initialization parameters.
 */
class PrebidInterstitialAdapter4(adNetworkParams: AdNetworkParams) : AdWrapperBase(
    adNetworkParams, AdFeatureChain(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            listOf(),
            AdFormat.INTERSTITIAL,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adUnitId,
        )
    ), false
) {

    /**
     * Created once per adapter. Its listener is unregistered in `closeDialog`.
     */
    private val dialogHelper = PrebidDialogForceCloseHandler(adNetworkParams)

    private var prebidConfig: InterstitialAdConfig? = null

    init {
        // The config is loaded before `initAd`, so `prebidConfig` is already set when
        // initialization runs.
        loadConfig()
        initAd(
            adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, FileUrlEnricher()
        )
    }

    override fun onAdDataBound(ad: Any?, extraData: MediatorExtraData?) {
        // `ad` may be null; it is wrapped as given.
        adAdapter = PrebidInAppBiddingAd(
            PrebidInAppBidding(ad),
            getNetworkParams().adData as PrebidMetaDataExtractor,
            extraData
        )
    }

    override fun setAdObject(ad: Any?) {
        super.setAdObject(ad)
        // The class is checked by name first. The `AdInterstitialDialog` class literal below is
        // never reached when the Prebid rendering class is absent.
        if (!ClassChecker.isClassAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            return
        }
        // Without dialog details in the config, no dialog is bound and no event is posted.
        prebidConfig?.dialogConfig?.let { dialogSection ->
            AdObjectFactory.findObject(
                AdCidType.PREBID_INTERSTITIAL_MRAID_DIALOG,
                AdInterstitialDialog::class.java,
                ad,
                dialogSection.md
            ) { dialog -> handleDialogDisplayed(dialog) }
        }
    }

    /**
     * Called when the MRAID interstitial dialog is resolved.
     * Posts `ON_AD_DIALOG_DISPLAYED` with the dialog to the event bus.
     */
    private fun handleDialogDisplayed(dialog: AdInterstitialDialog?) {
        // A dialog that could not be resolved posts nothing.
        dialog?.let {
            getEventBus().post(AdEventType.ON_AD_DIALOG_DISPLAYED, it)
        }
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // The WebView is bound only when the Prebid interstitial config has WebView details.
        prebidConfig?.wvConfig?.let { webViewSection ->
            AdObjectFactory.findObject(AdCidType.PREBID_INTERSTITIAL_MRAID_WEBVIEW, WebView::class.java, ad, webViewSection.md) { wv -> blockingHelper.attachWebView(wv) }
        }
    }

    /**
     * Unregisters the dialog helper's listener.
     */
    fun closeDialog() {
        // Public, and also called from `releaseResources`.
        dialogHelper.unregisterListener()
    }

    override fun stopTracking() {
        super.stopTracking()
        // The Prebid interstitial config is re-read after tracking stops.
        loadConfig()
    }

    override fun releaseResources() {
        super.releaseResources()
        // The base resources are released before the dialog listener is unregistered.
        closeDialog()
    }

    private fun loadConfig() {
        prebidConfig =
            AdapterManager.getInstance().getAdapterObject(AdSdk.PREBID, AdFormat.INTERSTITIAL) as InterstitialAdConfig
    }
}

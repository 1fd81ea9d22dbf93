/*
 * Wraps a MyTarget interstitial that is validated at display time rather than at load. A
 * MyTargetAdapterHandle shared by all instances lives in the companion. It is loaded when the
 * companion is first used, which happens in buildParams while the constructor runs, and it is
 * reloaded by initialize after every stopTracking. buildParams sets up the feature chain with the
 * MyTarget display activity and an ExoPlayerWrapper over that handle. When data is bound,
 * onAdDataBound creates the ad handler, and setAdObject then shows the ad, posts display and
 * player events, and starts polling for the MRAID WebView. onAdLoaded reports the ad as not
 * verified, with reason AD_VALIDATED_ON_DISPLAY.
 */
package p.haeg.adapter

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

/**
 * Adapter for MyTarget interstitial ads.
 */
class MyTargetFallbackAdapter(adNetworkParams: AdNetworkParams) :
    AdWrapperBase(adNetworkParams, buildParams(adNetworkParams), false) {

    init {
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun onAdDataBound(adObject: Any?, networkAd: MediatorExtraData?) {
        // Both values are required, and if either is null, adAdapter keeps its previous value.
        if (adObject == null) return
        if(networkAd == null) return

        val adFormat = AdFormat.INTERSTITIAL
        // This is a plain as cast, so ad data that is null or of another type throws here.
        val adData = getNetworkParams().adData as MyTargetAdData
        adAdapter = MyTargetAdHandler(adObject, adFormat, networkAd, adData)
    }

    override fun setAdObject(data: Any?){
        super.setAdObject(data)
        // An Activity passed in as data is used directly; otherwise the current activity from
        // ActivityHolder is used, which may be null.
        val activity: Activity? = if (data is Activity) data else ActivityHolder.getCurrentActivity()
        // Skips showing if onAdDataBound returned early and left adAdapter null.
        adAdapter?.showAd(activity)
        // Posted even when activity is null or no ad was shown.
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)

        // The player-data event is sent only with an activity and with adapter info that is
        // MyTargetAdData of media type VIDEO.
        if (activity != null) {
            (adAdapter?.getAdInfo() as? MyTargetAdData)?.let { adData ->
                if (adData.getMediaType() == AdType.VIDEO) {
                    getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
                }
            }
        }

        // Null data starts no polling.
        data?.let {
            pollForWebView(it)
        }
    }

    /**
     * Polls the ad object for its MRAID web view and hands it to the blocking helper.
     */
    private fun pollForWebView(data: Any) {
        // Does nothing when no handle is loaded. The lookup
        // re-reads instance on every attempt, so a handle replaced by initialize() is used by
        // later attempts.
        instance?.let { handle ->
            handle.webViewDynamicPoller.let { details ->
                DynamicPoller.create(
                    DynamicPollerParams(
                        pollIntervalMs = details.initialDelayMS, timeoutMs = (details.timeoutMS),
                        retryCount = details.delayMultiplayer.toInt(), coroutineScope = getNetworkParams().scope,
                        configKey = MyTargetFallbackAdapter::class.java.simpleName, configVersion = MyTargetFallbackAdapter::class.java.simpleName
                    ),
                    {
                        // Reads the md of the handle that instance holds at the time of each
                        // attempt, and a null handle or web view gives a null md.
                        AdObjectFactory.findObject<WebView>(
                            AdCidType.MYTARGET_INTERSTITIAL_MRAID_WV, WebView::class.java,
                            data, instance?.webView?.md
                        )
                    },
                    {
                        // Each WebView the poller finds is attached to the blocking helper.
                        blockingHelper.attachWebView(it)
                    })
            }
        }
    }

    override fun stopTracking() {
        super.stopTracking()
        // Reloads the shared handle, which changes it for every instance and for polls still
        // running.
        initialize()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // Reported as soon as the ad loads, and a null adUnitId is sent as an empty string.
        getNetworkParams().eventsBridge.reportNotVerified(
            getNetworkParams().mediatorExtraData.adObject, AdFormat.INTERSTITIAL,
            AdSdk.MYTARGET, getNetworkParams().mediatorExtraData.adUnitId.orEmpty(),
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            getNetworkParams().verificationListener, getNetworkParams().listener
        )
    }

    companion object {
        /**
         * Shared by all instances, and null when AdapterManager holds no MyTargetAdapterHandle.
         */
        private var instance: MyTargetAdapterHandle? = null

        init {
            // Runs once, on first access to the companion.
            initialize()
        }

        fun initialize() {
            // The as? cast yields null instead of throwing when the registered object has another
            // type.
            instance =
                AdapterManager.getInstance()
                    .getAdapterObject(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as? MyTargetAdapterHandle
        }

        /**
         * Called inside the superclass constructor call, before the instance init block runs.
         */
        fun buildParams(
            adNetworkParams: AdNetworkParams,
        ): AdFeatureChain {
            return AdFeatureChain(
                FeaturesParams(
                    adNetworkParams.eventBus, adNetworkParams.scope, AdSdk.MYTARGET,
                    displayActivityClassNameList = listOf("com.my.target.common.MyTargetActivity"),
                    AdFormat.INTERSTITIAL, mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = createConfig(adNetworkParams)
                )
            )
        }

        /**
         * Passes in the handle as it is at construction time, which may be null, so a later
         * initialize does not change the handle this wrapper holds.
         */
        private fun createConfig(adNetworkParams: AdNetworkParams): ExoPlayerWrapper {
            return ExoPlayerWrapper(
                instance, PlayerConfig(
                    AdSdk.MYTARGET,
                    AdFormat.INTERSTITIAL,
                    AdDataType.MRAID,
                    adNetworkParams.scope,
                    AdCidType.UNCACHEABLE,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    MyTargetFallbackAdapter::class.java.name,
                    PlayerConfigOwner.AD,
                )
            )
        }
    }
}

/*
 * Sits between a Yandex BannerAdView and the app's own listener. internalListener, returned by
 * getAdView, does its own bookkeeping on each callback and then forwards the event to the app
 * listener. On load it builds mediation and session data from the view in contextRef, then
 * resolves an ad-network adapter on the session's coroutine scope. The app hears onAdLoaded only
 * after that coroutine finishes, on the main dispatcher.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class YandexBannerAdapter(mediationParams: MediationParams)
    : BaseAdAdapter<BannerAdView>(mediationParams) {

    /**
     * This is null when the supplied listener is not a BannerAdEventListener; callbacks then reach
     * only the internal adapter.
     */
    private var externalListener: BannerAdEventListener? = mediationParams.adListener as? BannerAdEventListener

    init {
        initAndLoad()
    }

    override fun initAd() {
        //Not used
    }

    override fun loadAd() {
        //Not used
    }

    private val internalListener = object : BannerAdEventListener {
        override fun onAdClicked() {
            adapter?.onAdClicked()
            ErrorLogger.log("Yandex onAdClicked")
            externalListener?.onAdClicked()
        }

        override fun onAdFailedToLoad(error: AdRequestError) {
            ErrorLogger.log("Yandex onAdFailedToShow")
            externalListener?.onAdFailedToLoad(error)
        }

        override fun onAdLoaded() {
            resetState()
            // The view in contextRef must still be alive: createMediatorData and createAdSession
            // both use !! on it.
            val mediatorData = createMediatorData(contextRef.get() as BannerAdView?, null, null)
            val sessionData = createAdSession(contextRef.get()!!, mediatorData, "YandexMediationAdapter")
            sessionData.scope.launch {
                adRequest = AdNetworkFactory.createAdapterForSdk(sessionData)
                if (handleNoAdNetwork(adRequest, AdFormat.BANNER)) return@launch
                adapter = adRequest.getMediatedAd()
                adapter?.onAdLoaded(adRequest.weakRef.get())
            }.invokeOnCompletion {
                DispatcherHolder.getSharedScope().launch(Dispatchers.Main) {
                    externalListener?.onAdLoaded()
                }
            }
        }

        override fun onImpression(impressionData: ImpressionData?) {
            ErrorLogger.log("Yandex onAdImpression")
            externalListener?.onImpression(impressionData)
        }

        override fun onLeftApplication() {
            // Leaving the application is reported to the adapter as a close.
            adapter?.onAdClosed()
            ErrorLogger.log("Yandex onLeftApplication")
            externalListener?.onLeftApplication()
        }

        override fun onReturnedToApplication() {
            // Returning re-attaches the current view from contextRef as the adapter's ad object.
            adapter?.setAdObject(contextRef.get())
            ErrorLogger.log("Yandex onLeftApplication")
            externalListener?.onReturnedToApplication()
        }

    }

    override fun getAdView(): BannerAdEventListener? = internalListener


    /**
     * Creates the [MediatorExtraData] for the given banner view, using the demo Yandex ad unit id.
     */
    fun createMediatorData(adObj: BannerAdView?, placement: String?, extra: Any?): MediatorExtraData {
        // This overwrites the inherited adUnitId as a side effect before the data object is built,
        // and the view must be non-null.
        adUnitId = "demo-banner-yandex"
        return MediatorExtraData(AdSdk.YANDEX, adObj!!, AdFormat.BANNER, adUnitId)
    }
}

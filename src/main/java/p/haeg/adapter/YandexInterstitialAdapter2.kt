/*
 * Wraps Yandex interstitial loading so that the app's own load listener is called only after
 * tracking is set up. On a successful load, the internal listener resets state, holds the ad
 * weakly, attaches the event listener and builds the mediator data and session. It then creates
 * the mediated adapter on the session scope. Only when that coroutine completes is the app
 * listener told, on Main. The event listener forwards shown, dismissed and clicked events to the
 * adapter and logs each one. contextRef, adRequest, adapter and adUnitId are the state shared by
 * these callbacks.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class YandexInterstitialAdapter2(
    mediationParams: MediationParams
) : BaseAdAdapter<InterstitialAd>(mediationParams) {

    /**
     * Assigned in init and returned by getAdView.
     */
    private val internalListener: InterstitialAdLoadListener
    private val adEventListener: InterstitialAdEventListener
    /**
     * Null when mediationParams.adListener is not an InterstitialAdLoadListener, in which case
     * load results are not forwarded.
     */
    private var loadListener: InterstitialAdLoadListener? = null

    init {
        loadListener = mediationParams.adListener as? InterstitialAdLoadListener
        initAndLoad()

        internalListener = object : InterstitialAdLoadListener {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                resetState()
                // Held weakly, so later callbacks read null once the ad has been collected.
                contextRef = WeakReference(interstitialAd)
                interstitialAd.setAdEventListener(adEventListener)
                // The ids and placement are null here, and adUnitId comes from the ad's own info.
                val mediatorExtraData = createAdData(contextRef.get(), null, null)
                val adNetworkParams =
                    createAdSession(interstitialAd, mediatorExtraData, "YandexMediationAdapter")
                // The adapter is created in a coroutine on the session scope. When
                // handleNoAdNetwork returns true, the coroutine ends with no adapter.
                adNetworkParams.scope.launch {
                    adRequest = AdNetworkFactory.createAdapterForSdk(adNetworkParams)
                    if (handleNoAdNetwork(adRequest, AdFormat.INTERSTITIAL)) {
                        return@launch
                    }
                    adapter = adRequest.getMediatedAd()
                    adapter?.onAdLoaded(adRequest.weakRef.get())
                }.invokeOnCompletion {
                    DispatcherHolder.getSharedScope().launch(Dispatchers.Main) {
                        loadListener?.onAdLoaded(interstitialAd)
                    }
                }
            }

            // Failures are logged here and passed on to loadListener.
            override fun onAdFailedToLoad(error: AdRequestError) {
                ErrorLogger.log("Yandex onAdFailedToLoad -> ${error.code} | ${error.adUnitId}")
                loadListener?.onAdFailedToLoad(error)
            }
        }

        adEventListener = object : InterstitialAdEventListener {
            override fun onAdShown() {
                // Passes the weakly held ad, which may be null. This does nothing until an adapter
                // exists.
                adapter?.setAdObject(contextRef.get())
                ErrorLogger.log("Yandex onAdShown")
            }

            override fun onAdFailedToShow(adError: AdError) {
                ErrorLogger.log("Yandex onAdFailedToShow")
            }

            override fun onAdDismissed() {
                adapter?.onAdClosed()
                ErrorLogger.log("Yandex onAdDismissed")
            }

            override fun onAdClicked() {
                adapter?.onAdClicked()
                ErrorLogger.log("Yandex onAdClicked")
            }

            override fun onAdImpression(impressionData: ImpressionData?) {
                ErrorLogger.log("Yandex onAdImpression")
            }
        }
    }

    fun createAdData(adObject: InterstitialAd?, adId: String?, placement: Any?): MediatorExtraData {
        // Has a side effect: it stores the ad's unit id in adUnitId before building the record.
        // adObject must be non-null because of the !!.
        adUnitId = adObject?.info?.adUnitId
        return MediatorExtraData(AdSdk.YANDEX, adObject!!, AdFormat.INTERSTITIAL, adUnitId)
    }

    override fun initAd() {
    }

    override fun loadAd() {
    }

    override fun getAdView(): InterstitialAdLoadListener? =
        if (internalListener is InterstitialAdLoadListener) internalListener else null

}

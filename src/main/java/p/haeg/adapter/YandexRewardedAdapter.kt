/*
 * Hooks a Yandex rewarded ad's load and show callbacks so the mediation layer can track the ad.
 * internalListener, handed out by getAdView, receives the load: it resets state, keeps a weak
 * reference to the ad, attaches eventListener, builds the mediator data and ad session, and
 * creates the mediated adapter in a coroutine before passing the load on to the app's own listener
 * on the main thread. eventListener then forwards show, dismiss and click events to that adapter.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class YandexRewardedAdapter(mediationParams: MediationParams) :
    BaseAdAdapter<RewardedAd>(mediationParams) {

    private var adLoadListener: RewardedAdLoadListener? = null

    init {
        // The app's listener is kept only if it is a RewardedAdLoadListener; otherwise load
        // results are not passed on.
        adLoadListener = (mediationParams.adListener as? RewardedAdLoadListener)
        initAndLoad()
    }

    override fun initAd() {
        // no initAd() required for Yandex
    }

    override fun loadAd() {
        // no loadAd() required for Yandex
    }

    fun createExtraData(
        context: RewardedAd?,
        placementId: String?,
        mediator: Any?
    ): MediatorExtraData {
        // Also stores the unit id in the inherited adUnitId field; context must not be null, or
        // the !! below throws.
        adUnitId = context?.info?.adUnitId
        return MediatorExtraData(
            AdSdk.YANDEX,
            context!!,
            AdFormat.REWARDED,
            adUnitId
        )
    }

    private val eventListener =
        object : RewardedAdEventListener {
            override fun onAdShown() {
                // The ad object reaches the adapter only once shown, read from the weak reference,
                // which may be null by then.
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

            override fun onAdImpression(data: ImpressionData?) {
                ErrorLogger.log("Yandex onAdImpression")
            }

            override fun onRewarded(reward: Reward) {
                ErrorLogger.log("Yandex onRewarded -> ${reward.amount} | ${reward.type}")
            }
        }

    private val internalListener: RewardedAdLoadListener =
        object : RewardedAdLoadListener {
            override fun onAdLoaded(rewarded: RewardedAd) {
                resetState()
                contextRef = WeakReference(rewarded)
                rewarded.setAdEventListener(eventListener)
                val mediatorExtraData = createExtraData(contextRef.get(), null, null)
                val adNetworkParams = createAdSession(rewarded, mediatorExtraData, "YandexMediationAdapter")
                adNetworkParams.scope.launch {
                    adRequest = AdNetworkFactory.createAdapterForSdk(adNetworkParams)
                    // Stops before an adapter is assigned here, and the app is still notified
                    // through invokeOnCompletion.
                    if (handleNoAdNetwork(adRequest, AdFormat.REWARDED)) return@launch
                    adapter = adRequest.getMediatedAd()
                    adapter?.onAdLoaded(adRequest.weakRef.get())
                }.invokeOnCompletion {
                    DispatcherHolder.getSharedScope().launch(Dispatchers.Main) {
                        adLoadListener?.onAdLoaded(rewarded)
                    }
                }
            }

            override fun onAdFailedToLoad(error: AdRequestError) {
                ErrorLogger.log("Yandex onAdFailedToLoad -> ${error.code} | ${error.adUnitId}")
                // Failures skip the tracking path and go straight to the app's listener, if there
                // is one.
                adLoadListener?.onAdFailedToLoad(error)
            }
        }

    override fun getAdView(): RewardedAdLoadListener? = internalListener
}

/*
 * Wraps Pangle rewarded ads. The publisher's load listener is kept, and getAdView hands out a
 * local load listener so that a successful load passes through this handler first. On load, the
 * handler stores a weak reference to the ad, attaches its own interaction listener, and builds
 * mediator data and an AdNetworkHandlerImpl in a coroutine; only then is the publisher notified,
 * on the main thread. Show, click and dismiss callbacks go to that handler, and reward callbacks
 * are ignored.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class PangleRewardedHandler(mediationParams: MediationParams): BaseAdAdapter<PAGRewardedAd>(mediationParams) {

    private lateinit var loadListener: PAGRewardedAdLoadListener
    private val localAdListener: PAGRewardedAdLoadListener
    val interactionListener: PAGRewardedAdInteractionListener

    init {
        // The cast throws if the mediation params carry any other listener type.
        loadListener = mediationParams.adListener as PAGRewardedAdLoadListener
        initAndLoad()
        interactionListener = object : PAGRewardedAdInteractionListener {
            override fun onAdShowed() {
                // The events bridge is marked released before the adapter receives the shown ad
                // taken from contextRef.
                eventsBridge.markReleased()
                adapter?.setAdObject(contextRef?.get())
            }

            override fun onAdClicked() {
                adapter?.onAdClicked()
            }

            override fun onAdDismissed() {
                adapter?.onAdClosed()
            }

            override fun onUserEarnedReward(item: PAGRewardItem?) {
            }

            override fun onUserEarnedRewardFail(code: Int, msg: String?) {
            }
        }
        localAdListener = object : PAGRewardedAdLoadListener {
            override fun onAdLoaded(rewardedAd: PAGRewardedAd) {
                // State is reset before contextRef is replaced, so each load starts clean;
                // contextRef must be set before createAdInfo, which reads tag_id from it.
                resetState()

                contextRef = WeakReference(rewardedAd)
                rewardedAd.setAdInteractionListener(interactionListener)
                val extraData = createAdInfo(rewardedAd, null, null)

                extraData.adSdk = AdSdk.PANGLE
                // The adapter is created and told of the load before the publisher's listener
                // runs.
                coroutineScope?.launch {
                    adapter = AdNetworkHandlerImpl(
                        AdNetworkParams(
                            eventsBridge,
                            extraData,
                            rewardedAd,
                            blockReasonHandler,
                            ahListener
                        )
                    )
                    adapter?.onAdLoaded(rewardedAd)
                    // The publisher's listener is notified on the main thread
                    withContext(Dispatchers.Main) {
                        loadListener.onAdLoaded(rewardedAd)
                    }
                }
            }

            // Errors go straight to the publisher, and no handler is created.
            override fun onError(code: Int, message: String) {
                loadListener.onError(code, message)
            }
        }
    }

    /**
     * adUnitId and extra are unused, and a null ad is replaced by a plain Any().
     */
    fun createAdInfo(ad: PAGRewardedAd?, adUnitId: String?, extra: Any?) = MediatorExtraData(AdSdk.PANGLE, ad ?: Any(), AdFormat.REWARDED, (contextRef?.get() as? PAGRewardedAd)?.mediaExtraInfo?.get("tag_id") as? String)

    override fun initAd() {

    }

    override fun loadAd() {

    }

    override fun getAdView(): PAGRewardedAdLoadListener {
        return localAdListener
    }
}

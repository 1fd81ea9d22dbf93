/*
 * Wraps Pangle interstitial loading so that each loaded ad is registered with an adapter before
 * the app's own load listener hears of it. getAdView gives Pangle localAdListener. On load, it
 * keeps a weak reference to the ad, attaches interactionListener, builds a
 * PangleInterstitialAdapter inside coroutineScope, and then calls the app's listener on the main
 * thread. Show, click and dismiss events then go to that adapter.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

internal class PangleInterstitialMediatorHandler(
    mediationParams: MediationParams
) : BaseAdAdapter<PAGInterstitialAd?>(mediationParams) {

    private var loadListener: PAGInterstitialAdLoadListener

    init {
        // The adListener must be a PAGInterstitialAdLoadListener; any other type throws
        // ClassCastException here.
        loadListener = mediationParams.adListener as PAGInterstitialAdLoadListener
        initAndLoad()
    }

    override fun initAd() {
        // Nothing to initialize here
    }

    override fun loadAd() {
        // Nothing to load here
    }



    private val localAdListener =
        object : PAGInterstitialAdLoadListener {
            override fun onAdLoaded(interstitialAd: PAGInterstitialAd) {
                // resetState runs before this ad replaces contextRef and adapter.
                resetState()

                // Set before createAdWrapper, which reads the tag id from contextRef rather than
                // from its ad argument.
                contextRef = WeakReference(interstitialAd)
                interstitialAd.setAdInteractionListener(interactionListener)

                val extraData = createAdWrapper(interstitialAd, null, null)
                extraData.adSdk = AdSdk.PANGLE

                coroutineScope?.launch {
                    val adNetworkParams = AdNetworkParams(
                        eventsBridge,
                        extraData,
                        interstitialAd,
                        blockReasonHandler,
                        ahListener
                    )

                    adapter = PangleInterstitialAdapter(adNetworkParams).apply {
                        onAdLoaded(interstitialAd)
                    }

                    // The app's listener is called only after the adapter exists, so later
                    // interaction callbacks can find it.
                    withContext(Dispatchers.Main) {
                        loadListener.onAdLoaded(interstitialAd)
                    }
                }
            }

            override fun onError(code: Int, message: String) {
                // Load errors go straight to the app's listener without touching adapter state.
                loadListener.onError(code, message)
            }
        }

    private val interactionListener =
        object : PAGInterstitialAdInteractionListener {
            override fun onAdShowed() {
                eventsBridge.markReleased()
                // If the ad has already been collected, null is passed.
                adapter?.setAdObject(contextRef?.get())
            }

            override fun onAdClicked() {
                adapter?.onAdClicked()
            }

            override fun onAdDismissed() {
                adapter?.onAdClosed()
            }

        }

    override fun getAdView(): PAGInterstitialAdLoadListener = localAdListener

    fun createAdWrapper(ad: PAGInterstitialAd?, adUnitId: String?, extras: Any?): MediatorExtraData {
        // A null ad is replaced by a plain Object. tag_id is used only if it is a String;
        // otherwise it is null.
        val adInfo = ad ?: Any()
        return MediatorExtraData(
            AdSdk.PANGLE, adInfo,
            AdFormat.INTERSTITIAL,
            contextRef?.get()?.mediaExtraInfo?.get("tag_id") as? String
        )
    }
}

/*
 * Sits between Pangle and the app's banner load listener. The local listener receives the loaded
 * banner, keeps it only weakly and installs an interaction listener on it. On the coroutine scope
 * it then builds a PangleBannerProvider, after which it forwards the load to the app's listener on
 * the main thread. Load errors go straight to the app's listener. Click, dismiss and show
 * callbacks go to the provider, so they do nothing until a load has created it.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class PangleBannerAdapter2(
    mediationParams: MediationParams
) : BaseAdAdapter<PAGBannerAd>(mediationParams) {

    /**
     * The cast happens at construction; a listener of any other type throws ClassCastException
     * here.
     */
    private val loadListener: PAGBannerAdLoadListener = mediationParams.adListener as PAGBannerAdLoadListener

    override fun initAd() {
    }

    override fun loadAd() {
    }

    override fun getAdView(): PAGBannerAdLoadListener {
        return localAdListener
    }

    init {
        initAndLoad()
    }

    private val localAdListener: PAGBannerAdLoadListener = object : PAGBannerAdLoadListener {
        override fun onAdLoaded(bannerAd: PAGBannerAd) {
            // Clears state left by a previous banner before the new one is recorded.
            resetState()
            // The reference is weak, so this adapter does not keep the banner alive; onAdShowed
            // and createAdWrapper get null once the banner is collected.
            contextRef = WeakReference(bannerAd)
            bannerAd.setAdInteractionListener(interactionListener)
            // Must come after the contextRef assignment, because the tag id is read from
            // contextRef, not from the ad argument.
            val adWrapper = createAdWrapper(bannerAd, null, null)
            adWrapper.mediatorSdk = AdSdk.PANGLE
            // With a null scope, no provider is built and the app's listener never hears of the
            // load.
            coroutineScope?.launch {
                val params = AdNetworkParams(
                    eventsBridge,
                    adWrapper,
                    bannerAd,
                    blockReasonHandler,
                    ahListener,
                    verificationListener = null
                )
                adapter = PangleBannerProvider(params)
                adapter?.onAdLoaded(bannerAd)
                // The original listener is notified on the main thread
                withContext(Dispatchers.Main) {
                    loadListener.onAdLoaded(bannerAd)
                }
            }
        }

        override fun onError(code: Int, message: String) {
            loadListener.onError(code, message)
        }

    }

    private val interactionListener: PAGBannerAdInteractionListener =
        object : PAGBannerAdInteractionListener {
            override fun onAdClicked() {
                adapter?.onAdClicked()
            }

            override fun onAdDismissed() {
                adapter?.onAdClosed()
            }

            override fun onAdShowed() {
                adapter?.setAdObject(contextRef?.get() as PAGBannerAd?)
            }
        }

    /**
     * adUnit and extra are unused. A null ad becomes a plain Any, and the unit id is the banner's
     * tag_id extra when that is a String, otherwise null.
     */
    fun createAdWrapper(ad: PAGBannerAd?, adUnit: String?, extra: Any?): MediatorExtraData {
        return MediatorExtraData(AdSdk.PANGLE, ad ?: Any(), AdFormat.BANNER, (contextRef?.get() as PAGBannerAd?)?.mediaExtraInfo?.get("tag_id") as? String)
    }
}

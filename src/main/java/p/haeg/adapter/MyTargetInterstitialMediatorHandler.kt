/*
 * Relays MyTarget interstitial events both to an internal adapter and to the publisher's own
 * listener. Construction runs initAndLoad. initAd takes the publisher listener from the mediation
 * params or, failing that, from the ad held in contextRef. On onLoad the callback object stores
 * the ad and builds MediatorExtraData, then inside coroutineScope creates a session and the
 * adapter before telling the publisher on the main thread. Later callbacks reach the adapter only
 * once onLoad has set it.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.ads.InterstitialAd
import com.my.target.common.models.IAdLoadingError
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyTargetInterstitialMediatorHandler(private val mediationParams: MediationParams) :
    BaseAdAdapter<InterstitialAd>(mediationParams) {

    private var adListener: InterstitialAd.InterstitialAdListener? = null

    init {
        initAndLoad()
    }

    override fun initAd() {
        // A listener of another type in the params casts to null, so the ad's own listener is used
        // instead.
        adListener =
            (mediationParams.adListener as? InterstitialAd.InterstitialAdListener)
                ?: (contextRef.get()?.listener)
    }

    override fun loadAd() {
    }

    /**
     * Returns the wrapping callback object rather than a view.
     */
    override fun getAdView(): Any? = mAdCallback

    /**
     * Wraps the publisher listener so every callback is recorded on adapter before it is passed
     * on.
     */
    private val mAdCallback = object : InterstitialAd.InterstitialAdListener {
        override fun onClick(ad: InterstitialAd) {
            adapter?.onAdClicked()
            adListener?.onClick(ad)
        }

        override fun onDismiss(ad: InterstitialAd) {
            adapter?.onAdClosed()
            adapter?.onStop()
            adListener?.onDismiss(ad)
        }

        override fun onDisplay(ad: InterstitialAd) {
            eventsBridge.markReleased()
            adapter?.setAdObject(contextRef.get())
            adListener?.onDisplay(ad)
        }

        override fun onLoad(ad: InterstitialAd) {
            resetState()
            contextRef = WeakReference(ad)
            val networkAd = buildNetworkAd(ad, null, null)
            networkAd.adSdk = AdSdk.MYTARGET
            // With a null coroutineScope nothing below runs, so adapter stays unset and the
            // publisher never receives onLoad.
            coroutineScope?.launch {
                val key = "MyTargetMediationAdapter"
                val adNetworkParams = createAdSession(ad, networkAd, key)
                // adapter is assigned before onAdLoaded and before the publisher's onLoad, so
                // later callbacks find a handler.
                adapter = InterstitialAdapterFactory().createHandler(adNetworkParams)
                adapter!!.onAdLoaded(ad)
                withContext(Dispatchers.Main) {
                    adListener?.onLoad(ad)
                }
            }
        }

        // Failures are only forwarded; adapter stays as it was.
        override fun onNoAd(error: IAdLoadingError, ad: InterstitialAd) {
            adListener?.onNoAd(error, ad)
        }

        override fun onVideoCompleted(ad: InterstitialAd) {
            adListener?.onVideoCompleted(ad)
        }
    }

    /**
     * An absent ad or ad source gives an empty string.
     */
    fun getAdSource(ad: InterstitialAd?): String = ad?.adSource ?: ""

    /**
     * Also stores the ad source in adUnitId as a side effect, and leaves session and data unused.
     */
    fun buildNetworkAd(view: InterstitialAd, session: String?, data: Any?): MediatorExtraData {
        adUnitId = getAdSource(view)
        return MediatorExtraData(
            adSdk = AdSdk.MYTARGET,
            adObject = view,
            adFormat = AdFormat.INTERSTITIAL,
            adUnitId = adUnitId
        )
    }
}

/*
 * Stands between a myTarget RewardedAd and the publisher's listener. The handler's own listener,
 * returned by getAdView, updates the mediation adapter first and then forwards each callback. init
 * runs initAndLoad, and initAd takes the publisher listener from the mediation params or from the
 * ad held in contextRef. On load, the ad is wrapped with its ad source, and an adapter session is
 * built on the coroutine scope before the publisher hears of the load.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.ads.Reward
import com.my.target.ads.RewardedAd
import com.my.target.common.models.IAdLoadingError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class MyTargetRewardedHandler(private val mediationParams: MediationParams) :
    BaseAdAdapter<RewardedAd>(mediationParams) {

    private var adListener: RewardedAd.RewardedAdListener? = null

    fun getAdSourceName(adView: RewardedAd?): String {
        return adView?.adSource ?: ""
    }
    fun createAdWrapper(
        view: RewardedAd,
        sourceName: String?,
        extra: Any?
    ): MediatorExtraData {
        val source = getAdSourceName(view)
        // Side effect: the ad source becomes adUnitId, so an ad with no source leaves adUnitId as
        // an empty string.
        adUnitId = source
        return MediatorExtraData(
            AdSdk.MYTARGET,
            view,
            AdFormat.REWARDED,
            source
        )
    }

    init {
        initAndLoad()
    }

    override fun initAd() {
        // The safe cast gives null for a listener of any other type, and the ad's own current
        // listener is then used instead.
        adListener = mediationParams.adListener as? RewardedAd.RewardedAdListener
            ?: contextRef.get()?.listener
    }

    override fun getAdView(): Any? = rewardedAdListener

    private val rewardedAdListener = object : RewardedAd.RewardedAdListener {
        override fun onClick(ad: RewardedAd) {
            adapter?.onAdClicked()
            adListener?.onClick(ad)
        }

        override fun onDismiss(ad: RewardedAd) {
            adapter?.apply {
                onAdClosed()
                onStop()
            }
            adListener?.onDismiss(ad)
        }

        override fun onDisplay(ad: RewardedAd) {
            eventsBridge.markReleased()
            adapter?.setAdObject(contextRef.get())
            adListener?.onDisplay(ad)
        }

        override fun onLoad(ad: RewardedAd) {
            resetState()
            contextRef = WeakReference(ad)
            val adData = createAdWrapper(ad, null, null).apply {
                adSdk = AdSdk.MYTARGET
            }
            coroutineScope?.launch {
                // adapter is set only inside this coroutine, so a click or dismiss that arrives
                // earlier skips the adapter step through the null checks. If coroutineScope is
                // null, none of this runs, including the publisher's onLoad.
                adapter = MyTargetAdapter(createAdSession(ad, adData, "MyTargetMediationAdapter"))
                adapter?.onAdLoaded(ad)
                withContext(Dispatchers.Main) {
                    adListener?.onLoad(ad)
                }
            }
        }

        override fun onNoAd(error: IAdLoadingError, ad: RewardedAd) {
            adListener?.onNoAd(error, ad)
        }

        override fun onReward(reward: Reward, ad: RewardedAd) {
            adListener?.onReward(reward, ad)
        }
    }

    override fun loadAd() {
        // no-op
    }
}

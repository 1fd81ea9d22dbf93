/*
 * Mediates a GAM rewarded interstitial through the load callback it hands out as its ad object. On
 * load, that callback stores the ad on the AHGAMRewardedInterstitialAd held by contextRef. On the
 * coroutine scope it then builds network params, picks the winning adapter class and creates the
 * network adapter. Back on the main dispatcher it notifies the app's load callback, captures the
 * app's full-screen callback from the ad, and installs its own FullScreenCallback through loadAd.
 * That callback updates the adapter, forwards each event to the captured app callback, and
 * detaches itself on dismiss or show failure.
 */
package p.haeg.adapter

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class RewardedInterstitialMediator(
    private val mediationParams: MediationParams,
) : BaseAdAdapter<AHGAMRewardedInterstitialAd>(mediationParams) {
    /**
     * The app's own full-screen callback, captured from the ad right after the app's onAdLoaded
     * returns, so a callback set inside that handler is included.
     */
    var fullScreenContentCallback: FullScreenContentCallback? = null

    private inner class FullScreenCallback : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            adapter?.onAdClosed()
            // The app only hears about the dismiss once pending ON_AD_CLOSED events are handled,
            // so the adapter's close is processed first.
            blockReasonHandler.awaitPendingEvents(arrayOf(AdEventType.ON_AD_CLOSED)) {
                resetState()
                ClassChecker.runSafely {
                    fullScreenContentCallback?.onAdDismissedFullScreenContent()
                }
                clearCallbacks()
            }
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            fullScreenContentCallback?.onAdFailedToShowFullScreenContent(adError)
            clearCallbacks()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // Marked before the adapter gets the ad object and before the app is told the ad is
            // showing.
            eventsBridge.markReleased()
            adapter?.setAdObject(
                contextRef.get()?.rewardedInterstitialAd
            )
            fullScreenContentCallback?.onAdShowedFullScreenContent()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            fullScreenContentCallback?.onAdImpression()
        }

        override fun onAdClicked() {
            super.onAdClicked()
            fullScreenContentCallback?.onAdClicked()
        }

        private fun clearCallbacks() {
            // This callback must be detached first, because the next line drops the holder's
            // reference to the ad it is read from.
            contextRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            contextRef.get()?.rewardedInterstitialAd = null
        }
    }

    private val contentCallback: FullScreenContentCallback = FullScreenCallback()

    private val callback: RewardedInterstitialAdLoadCallback = object : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            super.onAdLoaded(ad)
            resetState()

            contextRef.get()?.rewardedInterstitialAd = ad

            // first adapter that loaded without error
            var adapterClassName: String? = null
            // With responses [failed A, loaded B, loaded C], B is chosen. When no response loaded
            // with a non-empty class name, the GAM name is used instead.
            for (response in ad.responseInfo.adapterResponses) {
                if (response.adError == null && !TextUtils.isEmpty(response.adapterClassName)) {
                    adapterClassName = response.adapterClassName
                    break
                }
            }
            val networkClass = adapterClassName ?: AdSdk.GAM.getName()


            coroutineScope.launch {
                // Requires the holder to still be reachable and to hold the ad stored above;
                // otherwise the !! operators throw inside the coroutine.
                val networkAd = buildAdParams(contextRef.get()!!, null, null)
                MediationResponseUtils.setMediationCredentials(ad.responseInfo, networkAd)
                MediationResponseUtils.parseBiddingWinner(ad, networkAd, networkClass)

                val listener = mediationParams.adListener as? RewardedInterstitialAdLoadCallback
                val adNetworkParams = createAdSession(ad, networkAd, networkClass)

                adRequest = AdNetworkFactory.createAdapterForSdk(adNetworkParams)

                // handle no ad network
                if (handleNoAdNetwork(adRequest, AdFormat.REWARDED_INTERSTITIAL)) return@launch

                adapter = adRequest?.getMediatedAd()
                adapter?.onAdLoaded(adRequest?.weakRef?.get())

                // The order matters: the app sees onAdLoaded first, its callback is captured next,
                // and only then does loadAd replace it on the ad with contentCallback.
                withContext(Dispatchers.Main) {
                    listener?.onAdLoaded(ad)
                    fullScreenContentCallback = ad.fullScreenContentCallback
                    loadAd()
                }
            }
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            val listener = mediationParams.adListener as? RewardedInterstitialAdLoadCallback
            listener?.onAdFailedToLoad(loadAdError)
        }
    }

    override fun initAd() {
    }

    override fun loadAd() {
        // The wrapper is installed only when a network adapter was created; otherwise the ad keeps
        // the app's callback.
        adapter?.let {
            contextRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = contentCallback
        }
    }

    fun buildAdParams(view: AHGAMRewardedInterstitialAd, placementId: String?, extras: Any?): MediatorExtraData {
        val adObject = view.rewardedInterstitialAd
        // Also stores the ad unit id on the adapter as a side effect. The !! below throws if the
        // holder has no ad yet.
        adUnitId = adObject?.adUnitId
        return MediatorExtraData(
            AdSdk.GAM,
            adObject!!,
            AdFormat.REWARDED_INTERSTITIAL,
            adObject.adUnitId
        )
    }

    override fun getAdView(): RewardedInterstitialAdLoadCallback {
        return getAdObject()
    }

    override fun getAdObject(): RewardedInterstitialAdLoadCallback {
        return callback
    }

    override fun releaseResources() {
        // The captured app callback is dropped before the base release runs.
        fullScreenContentCallback = null
        super.releaseResources()
    }
}

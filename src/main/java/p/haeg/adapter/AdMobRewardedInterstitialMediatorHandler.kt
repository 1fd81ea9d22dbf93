/*
 * Sits between an AdMob rewarded interstitial and the publisher, so that load and full-screen
 * events reach the ad-quality adapter before the publisher's own callbacks. LoadCallback, which
 * getAdObject hands out, takes the loaded ad and stores it on the AHAdmobRewardedInterstitialAd in
 * contextRef. It then builds session data on a coroutine and creates the network adapter. Back on
 * the main thread it forwards onAdLoaded and swaps the ad's full-screen callback for
 * FullScreenListener. FullScreenListener reports clicks, closes and shows to the adapter, then
 * passes each event on to the callback saved in fullScreenCallback.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdMobRewardedInterstitialMediatorHandler(private val mediationParams: MediationParams) :
    BaseAdAdapter<AHAdmobRewardedInterstitialAd>(
        mediationParams
    ) {

    inner class LoadCallback : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            super.onAdLoaded(ad)

            resetState()

            (contextRef.get() as? AHAdmobRewardedInterstitialAd)?.setRewardedInterstitialAd(ad)

            // first adapter that answered without an error, AdMob itself otherwise
            val realMediator = ad.responseInfo.adapterResponses.find {
                // An entry with no error but a null or empty class name is passed over, so with
                // responses [A failed, B succeeded] the result is B's class name.
                it.adError == null && it.adapterClassName.isNullOrEmpty().not()
            }?.adapterClassName
                ?: AdSdk.ADMOB.getName()

            coroutineScope.launch {

                // This relies on the ad stored on the wrapper just above, because createAdData
                // dereferences it with !!.
                val extraData = createAdData(contextRef.get() as AHAdmobRewardedInterstitialAd, null, null)
                MediationResponseUtils.setMediationCredentials(ad.responseInfo, extraData)
                MediationResponseUtils.parseBiddingWinner(
                    ad, extraData, realMediator
                )

                val callback = mediationParams.adListener as? RewardedInterstitialAdLoadCallback

                adRequest = AdNetworkFactory.createAdapterForSdk(
                    createAdSession(
                        ad, extraData, realMediator
                    )
                )

                val shouldSkip = handleNoAdNetwork(adRequest, AdFormat.REWARDED_INTERSTITIAL)

                // On a skip the coroutine ends here: no adapter is set, the publisher's onAdLoaded
                // is not called and FullScreenListener is never installed.
                if (shouldSkip) return@launch

                adapter = adRequest?.getMediatedAd()
                adapter?.onAdLoaded(adRequest?.weakRef?.get())

                withContext(Dispatchers.Main) {
                    callback?.onAdLoaded(ad)
                    // The publisher's callback must be saved before loadAd replaces it. Otherwise
                    // fullScreenCallback would point at FullScreenListener, and each forwarded
                    // event would call itself.
                    fullScreenCallback = ad.fullScreenContentCallback
                    loadAd()
                }

            }
        }

        /**
         * A failure goes only to publisherEvents, and only when that object is a
         * RewardedInterstitialAdLoadCallback; no adapter is involved.
         */
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)

            (mediationParams.publisherEvents as? RewardedInterstitialAdLoadCallback)?.apply {
                onAdFailedToLoad(loadAdError)
            }
        }
    }

    private var loadCallback = LoadCallback()
    /**
     * This is the callback the ad carried before FullScreenListener took its place; every
     * FullScreenListener event is passed on to it.
     */
    var fullScreenCallback: FullScreenContentCallback? = null
    private var fullScreenListener = FullScreenListener()

    inner class FullScreenListener : FullScreenContentCallback() {


        override fun onAdClicked() {
            super.onAdClicked()

            adapter?.onAdClicked()
            fullScreenCallback?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()

            adapter?.onAdClosed()

            blockReasonHandler.run {
                resetState()
                // The publisher is told of the dismissal before clearAd runs, so the wrapper still
                // holds the ad during that call.
                ClassChecker.runSafely {
                    fullScreenCallback?.onAdDismissedFullScreenContent()
                }
                clearAd()
            }
        }

        // Detaches this listener from the ad and drops the ad from the wrapper, so a dismissed or
        // failed ad is no longer held.
        private fun clearAd() {
            (contextRef.get() as? AHAdmobRewardedInterstitialAd)?.rewardedInterstitialAd?.fullScreenContentCallback =
                null
            (contextRef.get() as? AHAdmobRewardedInterstitialAd)?.setRewardedInterstitialAd(null)
        }


        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)

            fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
            clearAd()
        }

        override fun onAdImpression() {
            super.onAdImpression()

            fullScreenCallback?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()

            eventsBridge.markReleased()
            // The adapter receives the ad object only once it is actually on screen.
            adapter?.setAdObject((contextRef.get() as? AHAdmobRewardedInterstitialAd)?.rewardedInterstitialAd)


            fullScreenCallback?.onAdShowedFullScreenContent()
        }
    }


    /**
     * The unitId and extra arguments are ignored. The view must already hold a
     * RewardedInterstitialAd, or the !! throws NullPointerException. As a side effect the adUnitId
     * field is set.
     */
    fun createAdData(view: AHAdmobRewardedInterstitialAd, unitId: String?, extra: Any?): MediatorExtraData {
        val rewardedInterstitialAd = view.rewardedInterstitialAd
        val adUnitId = rewardedInterstitialAd?.adUnitId
        this.adUnitId = adUnitId
        return MediatorExtraData(
            AdSdk.ADMOB,
            rewardedInterstitialAd!!,
            AdFormat.REWARDED_INTERSTITIAL,
            rewardedInterstitialAd.adUnitId
        )
    }

    /**
     * Returns the load callback rather than an ad, and getAdView returns the same object.
     */
    override fun getAdObject(): RewardedInterstitialAdLoadCallback? {
        return loadCallback
    }

    override fun getAdView(): RewardedInterstitialAdLoadCallback? {
        return getAdObject()
    }

    override fun initAd() {
        // nothing to initialize
    }

    /**
     * Loads nothing; it only installs FullScreenListener, and only after an adapter was created in
     * onAdLoaded.
     */
    override fun loadAd() {
        if (adapter != null) {
            (contextRef.get() as? AHAdmobRewardedInterstitialAd)?.apply {
                rewardedInterstitialAd?.fullScreenContentCallback = fullScreenListener
            }
        }
    }

    override fun releaseResources() {
        // The publisher's callback is dropped before the base class releases the rest.
        fullScreenCallback = null
        super.releaseResources()
    }

}

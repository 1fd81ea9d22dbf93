/*
 * Wraps a Prebid rewarded ad unit. It puts its own RewardedAdUnitListener in front of the listener
 * supplied in the mediation params and relays every event to it. On load, the ad is either tracked
 * here or, if Prebid cannot display it itself, handed to a GAM rewarded adapter whose callbacks
 * report back to the same user listener. The config read from AdapterManager supplies the lookups
 * used to dig the GAM event handler and RewardedAd out of the Prebid unit, and it is reloaded on
 * pause.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.RewardedAdUnit
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler

class PrebidRewardedAdapter(private val mediationParams: MediationParams) :
    BaseAdAdapter<RewardedAdUnit>(mediationParams) {

    /**
     * Assigned in init and returned by getAdView; reading it before initInternalListener runs
     * would throw.
     */
    private lateinit var internalAdListener: RewardedAdUnitListener
    /**
     * Stays null when the supplied adListener is not a RewardedAdUnitListener, and every forwarded
     * event is then dropped.
     */
    private var userListener: RewardedAdUnitListener? = null
    /**
     * Null when AdapterManager holds no RewardedAdConfig2 for Prebid rewarded. The lookups below
     * then run without their md values.
     */
    private var prebidConfig: RewardedAdConfig2? = null

    /**
     * The config is loaded first and the internal listener is assigned before initAndLoad runs.
     */
    init {
        loadPrebidConfig()
        (mediationParams.adListener as? RewardedAdUnitListener)?.let {
            userListener = it
        }
        initInternalListener()
        initAndLoad()
    }

    private fun loadPrebidConfig() {
        prebidConfig =
            AdapterManager.getInstance().getAdapterObject(AdSdk.PREBID, AdFormat.REWARDED) as? RewardedAdConfig2
    }

    override fun pauseAd() {
        super.pauseAd()
        // The config is refreshed so that later lookups use the current value.
        loadPrebidConfig()
    }

    /**
     * Both are no-ops; loading is driven by Prebid callbacks reaching internalAdListener.
     */
    override fun initAd() = Unit
    override fun loadAd() = Unit

    override fun getAdView(): RewardedAdUnitListener = internalAdListener

    fun createAdWrapper(
        adObject: RewardedAdUnit,
        adUnitId: String?,
        adView: Any?
    ): MediatorExtraData {
        // Finds the RewardedEventHandler held by the ad unit. The GAM unit id then comes from it
        // by reflection, and it stays null if no handler is found.
        val eventHandler = AdObjectFactory.findObject(
            RewardedEventHandler::class.java,
            adObject,
            prebidConfig?.eventConfig?.md
        )
        val gamUnitId =
            eventHandler?.let { ReflectiveAdInspector.getGamAdUnitId(it) }

        return MediatorExtraData(
            AdSdk.PREBID,
            adObject,
            AdFormat.REWARDED,
            gamUnitId
        )
    }

    private fun initInternalListener() {
        internalAdListener = object : RewardedAdUnitListener {

            override fun onAdLoaded(ad: RewardedAdUnit?) {
                // State is reset before the null check, so even a null ad clears it.
                resetState()
                if (ad == null) return
                // Ready means Prebid renders the ad itself; only that branch tracks the load and
                // tells the user listener immediately.
                val isReady = ReflectiveAdInspector.isReadyToDisplayPrebid(ad)
                if (isReady) {
                    trackAsyncAdLoad(ad)
                    userListener?.onAdLoaded(ad)
                } else {
                    // Not rendered by Prebid itself: continue through the GAM rewarded flow
                    val data = AdObjectFactory.findObject(
                        RewardedAd::class.java,
                        ad,
                        prebidConfig?.adObjConfig?.md
                    )
                    // The GAM adapter gets copied params with a fresh AHGamRewardedAd and a
                    // callback that reports GAM events against the Prebid unit. The extracted
                    // RewardedAd is then set as its ad object.
                    GamRewardedAdapter2(
                        mediationParams.copy(
                            adObject = AHGamRewardedAd(),
                            adListener = createGamLoadCallback(ad, data)
                        )
                    ).setAdObject(data)
                }
            }

            private fun trackAsyncAdLoad(ad: RewardedAdUnit) {
                // Failures are only logged, so the user listener still receives onAdLoaded
                // afterwards.
                try {
                    val extraData = createAdWrapper(ad, null, null)
                    extraData.adSdk = AdSdk.PREBID
                    val fAdNetworkParams = createAdSession(ad, extraData, "PrebidRewardedAdapter")
                    adRequest = AdNetworkFactory.createAdapterForSdk(fAdNetworkParams)
                    adRequest?.let {
                        adapter = it.getMediatedAd()
                        adapter?.onAdLoaded(it.weakRef.get())
                    }
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
            }

            override fun onAdDisplayed(ad: RewardedAdUnit?) {
                // Marked released before the adapter sees the displayed ad.
                eventsBridge.markReleased()
                adapter?.setAdObject(ad)
                userListener?.onAdDisplayed(ad)
            }

            override fun onAdFailed(ad: RewardedAdUnit?, exception: AdException?) {
                userListener?.onAdFailed(ad, exception)
            }

            override fun onAdClicked(ad: RewardedAdUnit?) {
                adapter?.onAdClicked()
                userListener?.onAdClicked(ad)
            }

            override fun onAdClosed(ad: RewardedAdUnit?) {
                // The adapter hears about the close before being stopped, and the user listener is
                // told last.
                adapter?.run {
                    onAdClosed()
                    onStop()
                }
                userListener?.onAdClosed(ad)
            }

            override fun onUserEarnedReward(ad: RewardedAdUnit?) {
                userListener?.onUserEarnedReward(ad)
            }

            private fun createGamLoadCallback(ad: RewardedAdUnit, data: RewardedAd?): RewardedAdLoadCallback {
                // This is only attached when a RewardedAd was found. It maps GAM full-screen
                // events onto the Prebid listener methods, and impressions are ignored.
                data?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    // The elvis operator keeps each expression body a Unit when no user listener
                    // exists.
                    override fun onAdDismissedFullScreenContent() = userListener?.onAdClosed(ad) ?: Unit

                    override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
                        // GAM errors reach the user as an AdException carrying the GAM message.
                        userListener?.onAdFailed(
                            ad,
                            AdException("SDK internal error", gamError.message)
                        )
                    }

                    override fun onAdImpression() = Unit
                    override fun onAdShowedFullScreenContent() = userListener?.onAdDisplayed(ad) ?: Unit
                    override fun onAdClicked() = userListener?.onAdClicked(ad) ?: Unit
                }
                return object : RewardedAdLoadCallback() {
                    /**
                     * The loaded GAM ad is not forwarded; the user listener receives the original
                     * Prebid unit.
                     */
                    override fun onAdLoaded(gamAd: RewardedAd) = userListener?.onAdLoaded(ad) ?: Unit
                    override fun onAdFailedToLoad(gamError: LoadAdError) {
                        userListener?.onAdFailed(
                            ad,
                            AdException("SDK internal error", gamError.message)
                        )
                    }
                }
            }
        }
    }
}

/*
 * getAdView hands out the internal listener, so the ad unit's callbacks drive the whole flow. A
 * load resets state and builds a new ad session and mediated ad, and later display, click and
 * close events go to that mediated ad. Every callback then calls the user's listener, which exists
 * only when the params carried a listener of this type.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener

/**
 * Wraps a Prebid interstitial ad unit: its listener verifies each loaded ad and forwards every
 * event to the caller's listener.
 */
class PrebidInterstitialAdapter(mediationParams: MediationParams) :
    BaseAdAdapter<InterstitialAdUnit>(mediationParams) {

    private val userListener = mediationParams.adListener as? InterstitialAdUnitListener

    private val internalAdListener = object : InterstitialAdUnitListener {

        override fun onAdLoaded(ad: InterstitialAdUnit?) {
            resetState()
            // A null ad resets state and returns here, so the user's onAdLoaded is not called for
            // it.
            if (ad == null) return
            // A tracking failure is only logged, so the user's onAdLoaded still runs after it.
            try {
                val extraData = MediatorExtraData(AdSdk.PREBID, ad, AdFormat.INTERSTITIAL, null)
                adRequest = AdNetworkFactory.createAdapterForSdk(
                    createAdSession(ad, extraData, "PrebidInterstitialAdapter")
                )
                adRequest?.let {
                    adapter = it.getMediatedAd()
                    // The mediated ad is given the object held by the session, not the ad passed
                    // to this callback.
                    adapter?.onAdLoaded(it.weakRef.get())
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
            userListener?.onAdLoaded(ad)
        }

        override fun onAdDisplayed(ad: InterstitialAdUnit?) {
            eventsBridge.markReleased()
            adapter?.setAdObject(ad)
            userListener?.onAdDisplayed(ad)
        }

        override fun onAdFailed(ad: InterstitialAdUnit?, exception: AdException?) {
            // Failures reach only the user's listener; the mediated ad is not told.
            userListener?.onAdFailed(ad, exception)
        }

        override fun onAdClicked(ad: InterstitialAdUnit?) {
            adapter?.onAdClicked()
            userListener?.onAdClicked(ad)
        }

        override fun onAdClosed(ad: InterstitialAdUnit?) {
            // Both steps are skipped when no mediated ad was created, and close is reported before
            // stop.
            adapter?.run {
                onAdClosed()
                onStop()
            }
            userListener?.onAdClosed(ad)
        }
    }

    init {
        // Runs after both listener properties are built, because Kotlin initialises properties and
        // init blocks in source order.
        initAndLoad()
    }

    // The load is driven by the ad unit's callbacks to the listener getAdView hands out.
    override fun initAd() = Unit
    override fun loadAd() = Unit

    override fun getAdView(): InterstitialAdUnitListener = internalAdListener
}

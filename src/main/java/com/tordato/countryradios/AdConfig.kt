/*
 * Holds the app's two ad placements: an InterstitialManager built from the application's ad
 * set-up, consent, preferences and analytics, and a native-ad wrapper that fills list rows. start
 * preloads interstitials and show tries to display one, both only while DebugFlags.isEnabled is
 * true; stop and destroy pass lifecycle on to the manager whatever the flag. refresh, release and
 * notifyFavoritesChanged are only other names for show.
 */
package com.tordato.countryradios

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import ads.DebugFlags
import adviews.NativeViewHolder
import adviews.NativeViewInflater
import app.ads.nativead.NativeAdLoader.RootViewHolder
import app.ads.nativead.NativeAdsWrapper
import app.consent.AdsConsentManager
import events.PendingTarget
import interstitial.DynamicParameters
import interstitial.InterstitialManager
import interstitial.LogicOperator
import io.reactivex.Maybe
import preferences.LtvPreferences

/**
 * The app's interstitials, which the browse screens poke when the user adds a favourite (their
 * favourites toggle answers true once the item is a favourite). Each screen calls it under its own
 * name; all four reach [show], which counts the addition as a click in the [InterstitialManager].
 * Ads stay off while [DebugFlags.isEnabled] is false (no consent answer yet, or an unlocked app).
 *
 * Built on the main thread, where the screens and the main activity first reach it: the manager's
 * handler takes the constructing thread's looper.
 */
class AdConfig(private val application: CountryRadiosApplication) {

    private val interstitials = InterstitialManager(
        // Networks load side by side: the manager loads each with the "parallel" trace suffix.
        sequential = false,
        // Nothing calls cancelFirstInterstitial.
        firstInSession = false,
        // The ad set-up's AdMob interstitial configurations ("admob_premium", then "admob").
        factory = application.adsManager.nativeFactory,
        // No pacing is configured in this build, so the click and time conditions are never met
        // and only the manager's first interstitial of a session is shown.
        dynamicParameters = object : DynamicParameters {
            override fun clickThreshold() = Int.MAX_VALUE
            override fun intervalMs() = Long.MAX_VALUE
            override fun firstIntervalMs() = 0L
            override fun operator() = LogicOperator.OR
        },
        adsConsent = application.adsConsent as AdsConsentManager,
        adPreferences = LtvPreferences(application),
        paidEventListener = application,
        interstitialEvents = object : PendingTarget {
            // Preloading is not reported to analytics; only showing and failing to show are.
            override fun onPreload() {}
            override fun onShown() = application.analyticsManager.onAdsSawInterstitial()
            override fun onNoAdAvailable() = application.analyticsManager.onAdsShowInterstitialFailed()
        },
    )

    /** The lists' native ads, from the ad set-up's native selector ("admob_premium", then "admob"). */
    private val nativeAds = NativeAdsWrapper(application.adsManager.nativeSelector, application)

    /** The native ad laid out for a list's ad row; empty when no network fills. */
    fun loadNativeAd(context: Context): Maybe<RootViewHolder> =
        nativeAds.loadNativeAd(context, (application.adsConsent as AdsConsentManager).consent(), NativeViewInflater { inflater, parent, attach ->
            val row = inflater.inflate(R.layout.native_ad_row, parent, attach)
            // The row gives only an icon, a headline and a call-to-action view, and the other
            // holder slots get null. The consent passed to loadNativeAd is read anew on every
            // call, so a consent answer given later applies to the next load.
            NativeViewHolder(null, row.findViewById<ImageView>(R.id.ad_icon), null, row.findViewById(R.id.ad_headline),
                row.findViewById(R.id.ad_call_to_action), null)
        })

    /** The main screen is started: interstitials load for it, while ads are on. */
    fun start(activity: Activity) {
        // While ads are off nothing is preloaded, so the activity is not handed to the manager at
        // all.
        if (DebugFlags.isEnabled) interstitials.preload(activity)
    }

    /**
     * Forwarded whatever DebugFlags says, so a manager that preloaded before ads were turned off
     * still gets its stop and destroy.
     */
    fun stop() = interstitials.onStop()

    fun destroy() = interstitials.onDestroy()

    fun refresh() = show()

    fun show() {
        if (DebugFlags.isEnabled) interstitials.showInterstitial()
    }

    fun release() = show()

    fun notifyFavoritesChanged() = show()
}

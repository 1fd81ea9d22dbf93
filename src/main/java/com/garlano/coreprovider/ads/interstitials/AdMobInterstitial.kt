/*
 * Loads and shows one AdMob interstitial for a single configuration, optionally screened by
 * AppHarbr. load builds an AdRequest with non-personalized extras, an Amazon slot bundle and
 * common settings, then posts to the main thread to start a Firebase trace and call
 * InterstitialAd.load with the callback from buildCallback, wrapped by AppHarbr when enabled. That
 * callback stores the loaded ad in the interstitial field, which show reads and destroy clears.
 * Blocked or failed loads reach the listener as onLoadError, and show returns false until a load
 * has succeeded.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.DTBAdUtil
import ads.InterstitialAdsConfiguration
import interstitial.InterstitialAdapter as InterstitialBase
import interstitial.InterstitialCallback as InterstitialListener
import ads.RevenueSource as PaidAdType
import ads.AdCallback as AdsPaidEventListener
import adrequest.AdRequestUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.listeners.AHListener
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.toDomain
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.reklamup.ads.admob.AdmobCustomEventInterstitial
import net.premiumads.sdk.admob.PremiumInterstitialAd
import timber.log.Timber

/**
 * AdMob interstitial implementation
 */
class AdMobInterstitial(
    private val configuration: InterstitialAdsConfiguration,
    private val enableAppHarbr: Boolean
) : InterstitialBase {

    /**
     * Holds the last ad that passed loading; null before the first successful load and after
     * destroy.
     */
    private var interstitial: InterstitialAd? = null

    /**
     * A single AppHarbr wrapper per instance, registered in load when AppHarbr is enabled and
     * removed in destroy.
     */
    private val ahInterstitial = AHAdMobInterstitialAd()
    private val ahListener = AHListener<AHAdMobInterstitialAd> { _, network, _, reasons ->
        Timber.d("AppHarbr - onAdBlocked for: $network, reason: ${reasons?.joinToString()}")
    }

    private val nickname: String
        get() = configuration.nickname

    override fun toString() = "AdMob($nickname)"

    override fun load(
        activity: Activity,
        flagNonPersonalized: Boolean?,
        listener: InterstitialListener,
        paidEventListener: AdsPaidEventListener,
        traceSuffix: String
    ) {
        // An empty ad unit id fails at once, synchronously, before any request is built or work is
        // posted.
        if (configuration.adUnitId.isEmpty()) {
            listener.onLoadError()
            return
        }

        val builder = AdRequest.Builder()
        // A null flag counts as false: only an explicit true adds the npa extra.
        if (flagNonPersonalized == true) {
            // The same bundle goes to AdMob and both custom-event adapters so each mediated
            // network receives the non-personalized flag.
            val extras = bundleOf("npa" to "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            builder.addNetworkExtrasBundle(AdmobCustomEventInterstitial::class.java, extras)
            builder.addNetworkExtrasBundle(PremiumInterstitialAd::class.java, extras)
        }

        // Amazon APS extras are only added when a slot id is configured
        val amazonSlotId = configuration.amazonSlotId
        if (amazonSlotId != null && amazonSlotId.isNotEmpty()) {
            builder.addNetworkExtrasBundle(
                APSAdMobCustomEvent::class.java,
                DTBAdUtil.createAdMobInterstitialRequestBundle(amazonSlotId))
        }

        AdRequestUtils.applyCommon(builder)

        // Loading is posted to the main looper, so listener callbacks always arrive
        // asynchronously, even when load is called on the main thread.
        Handler(Looper.getMainLooper()).post {
            try {
                val ahDelegatingCallback = buildCallback(listener, paidEventListener, beginSuccessTrace(traceSuffix))

                // Stays null when AppHarbr is disabled, and the plain callback is then passed
                // straight to InterstitialAd.load.
                var callback: InterstitialAdLoadCallback? = null
                if (enableAppHarbr) {
                    callback = AppHarbr.addInterstitial(
                        AdSdk.ADMOB,
                        ahInterstitial,
                        ahDelegatingCallback,
                        ahListener
                    )
                }
                InterstitialAd.load(activity, configuration.adUnitId, builder.build(), callback ?: ahDelegatingCallback)
            } catch (e: RuntimeException) {
                // Not rethrown: a failed load is reported to the listener instead of crashing
                Timber.w(e, "Unexpected error while loading AdMob interstitial")
                listener.onLoadError()
            }
        }
    }

    override fun show(activity: Activity): Boolean {
        // Returns false when no ad has loaded yet or destroy has cleared it.
        val loadedAd = interstitial ?: return false
        loadedAd.show(activity)
        return true
    }

    override fun destroy() {
        interstitial = null

        // Unregisters the wrapper that load passed to AppHarbr.addInterstitial.
        AppHarbr.removeInterstitial(ahInterstitial)
    }

    private fun beginSuccessTrace(traceSuffix: String): Trace? {
        // Example: nickname "main", suffix "home" and AppHarbr on give
        // INTERSTITIAL_SUCCESS_main_home_APPHARBR; an empty suffix drops both the underscore and
        // the suffix.
        val name = StringBuilder().apply {
            append("INTERSTITIAL_SUCCESS_$nickname")
            if (traceSuffix.isNotEmpty()) {
                append("_")
                append(traceSuffix)
            }
            if (enableAppHarbr) {
                append("_APPHARBR")
            }
        }.toString()

        // Any failure to start the trace yields null, which the callback tolerates through its
        // safe call.
        return runCatching {  FirebasePerformance.startTrace(name) }.getOrNull()
    }

    private fun buildCallback(
        listener: InterstitialListener,
        paidEventListener: AdsPaidEventListener,
        successTrace: Trace?
    ): InterstitialAdLoadCallback {
        return object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(loadedAd: InterstitialAd) {
                if (enableAppHarbr) {
                    val interstitialResult = AppHarbr.getInterstitialResult(ahInterstitial)
                    Timber.d("onAdLoaded() for $nickname, AppHarbr STATE => ${interstitialResult.adStateResult}   blockReasons=${interstitialResult.blockReasons}")
                    // A blocked ad is reported as a load error and never stored, so the
                    // interstitial field keeps whatever it held before.
                    if (interstitialResult.adStateResult == AdStateResult.BLOCKED) {
                        listener.onLoadError()
                        return
                    }
                }
                Timber.d("onAdLoaded(), interstitial ready (name=$nickname)")

                // The trace is stopped only for an unblocked successful load; failed or blocked
                // loads leave it running.
                runCatching { successTrace?.stop() }

				loadedAd.setOnPaidEventListener {
					paidEventListener.onPaidEvent(PaidAdType.INTERSTITIAL, it.toDomain())
				}

                // The ad is stored before onLoaded so a listener that calls show at once
                // finds it.
                interstitial = loadedAd
                listener.onLoaded()
                // A failed show and a normal dismissal both map to onDismiss, so the listener sees
                // one end event either way.
                loadedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        listener.onDismiss()
                    }

                    override fun onAdDismissedFullScreenContent() {
                        listener.onDismiss()
                    }
                }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Timber.d("onAdFailedToLoad interstitial ($nickname): ${error.code} ${error.message}")
                // Any load error code is reported the same way; the code and message only reach
                // the log.
                listener.onLoadError()
            }
        }
    }
}

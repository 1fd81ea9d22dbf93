/*
 * Loads and shows one AdMob interstitial for a single configuration, with optional screening by
 * AppHarbr. load checks the ad unit id, builds an AdRequest with non-personalized and Amazon
 * extras plus the common settings, then posts the real load to the main thread. loadInterstitial
 * starts a Firebase performance trace and hands LoadCallback, or the AppHarbr wrapper around it,
 * to InterstitialAd.load. A successful load stores the ad in interstitialAd for show to use later,
 * and destroy clears it and unregisters it from AppHarbr. The caller's InterstitialCallback gets
 * onLoaded or onLoadError, and later onDismiss.
 */
package interstitial

import android.app.Activity
import android.os.Handler
import android.os.Looper

import androidx.core.os.bundleOf

import com.ad4game.admobadapter.AdmobCustomEventManager
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.DTBAdUtil
import com.appharbr.sdk.engine.AdBlockReason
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

import ads.InterstitialAdsConfiguration
import ads.RevenueSource

import adrequest.AdRequestUtils

import ads.AdCallback

import logging.Logger

internal class AdMobInterstitial(
    private val configuration: InterstitialAdsConfiguration,
    private val appHarbrEnabled: Boolean,
) : InterstitialAdapter {

    /**
     * Set only in LoadCallback.onAdLoaded after AppHarbr screening passes; null before the first
     * load and after destroy, in which case show returns false.
     */
    private var interstitialAd: InterstitialAd? = null

    private val configName get() = configuration.nickname

    /**
     * One wrapper per adapter instance, used by addInterstitial, getInterstitialResult and
     * removeInterstitial, so all three refer to the same ad.
     */
    private val appHarbrAd = AHAdMobInterstitialAd()

    override fun toString() = "AdMob($configName)"

    override fun show(activity: Activity): Boolean {
        // Returns true as soon as the ad is handed to show; a later show failure reaches the
        // listener through ContentCallback as onDismiss.
        interstitialAd?.also { ad ->
            ad.show(activity)
            return true
        }
        return false
    }

    /**
     * Only logs the block; the load outcome for a blocked ad is decided in onAdLoaded.
     */
    private val blockListener = AHListener<AHAdMobInterstitialAd> { _, adId, _, adBlockReason ->
        logAdBlocked(adBlockReason, adId)
    }

    override fun load(
        activity: Activity,
        nonPersonalized: Boolean?,
        listener: InterstitialCallback,
        paidEventListener: AdCallback,
        traceSuffix: String,
    ) {
        // <editor-fold desc="MISSING AD UNIT ID HANDLING">
        if (configuration.adUnitId.isEmpty()) {
            // Reported synchronously, before any request is built or anything is posted to the
            // main thread.
            listener.onLoadError()
            return
        }
        // </editor-fold>

        val adRequestBuilder = AdRequest.Builder()
        // A null value is treated like false; the same extras bundle is attached for each of the
        // four adapter classes.
        if (nonPersonalized == true) {
            val extras = bundleOf("npa" to "1")
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            adRequestBuilder.addNetworkExtrasBundle(AdmobCustomEventInterstitial::class.java, extras)
            adRequestBuilder.addNetworkExtrasBundle(PremiumInterstitialAd::class.java, extras)
            adRequestBuilder.addNetworkExtrasBundle(AdmobCustomEventManager::class.java, extras)
        }

        // Amazon extras are added only when the slot id is present and not empty.
        configuration.amazonSlotId?.takeIf { it.isNotEmpty() }?.let { amazonSlotId ->
            adRequestBuilder.addNetworkExtrasBundle(
                APSAdMobCustomEvent::class.java, DTBAdUtil.createAdMobInterstitialRequestBundle(amazonSlotId)
            )
        }

        AdRequestUtils.applyCommon(adRequestBuilder)

        // The load always runs later on the main looper, even if load was called on the main
        // thread, so exceptions there are handled in loadInterstitial rather than by the caller.
        Handler(Looper.getMainLooper()).post {
            loadInterstitial(traceSuffix, listener, paidEventListener, activity, adRequestBuilder)
        }
    }

    override fun destroy() {
        interstitialAd = null
        AppHarbr.removeInterstitial(appHarbrAd)
    }

    /**
     * For example, nickname "home", suffix "menu" and AppHarbr enabled give
     * "INTERSTITIAL_SUCCESS_home_menu_APPHARBR"; any exception yields null and the load continues
     * without a trace.
     */
    private fun createTrace(traceSuffix: String) = runCatching {
        val traceName = buildString {
            append("INTERSTITIAL_SUCCESS_$configName")
            if (traceSuffix.isNotEmpty()) append("_$traceSuffix")
            if (appHarbrEnabled) append("_APPHARBR")
        }
        FirebasePerformance.startTrace(traceName)
    }.getOrNull()

    private fun loadInterstitial(
        traceSuffix: String,
        listener: InterstitialCallback,
        paidEventListener: AdCallback,
        activity: Activity,
        adRequestBuilder: AdRequest.Builder,
    ) {
        try {
            val loadCallback = LoadCallback(listener, paidEventListener, createTrace(traceSuffix))

            // When enabled, AppHarbr returns a callback wrapping loadCallback, and that wrapper is
            // passed to the load instead.
            val appHarbFinalLoadCallback = if (appHarbrEnabled) {
                AppHarbr.addInterstitial(AdSdk.ADMOB, appHarbrAd, loadCallback, blockListener)
            } else {
                null
            }

            InterstitialAd.load(
                activity,
                configuration.adUnitId,
                adRequestBuilder.build(),
                appHarbFinalLoadCallback ?: loadCallback,
            )

        } catch (e: RuntimeException) {
            // A RuntimeException from the trace, AppHarbr registration or the load call is turned
            // into a load error.
            Logger.error(e, "Unexpected error while loading AdMob interstitial")
            listener.onLoadError()
        }
    }

    /**
     * Inner so that it can read configName and write interstitialAd on the adapter.
     */
    private inner class LoadCallback(
        private val listener: InterstitialCallback,
        private val paidEventListener: AdCallback,
        private val trace: Trace?,
    ) : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Logger.debug("onAdFailedToLoad interstitial ($configName): ${adError.code} ${adError.message}")
            // A failed load leaves the trace running and not stopped.
            listener.onLoadError()
        }

        override fun onAdLoaded(ad: InterstitialAd) {

            // <editor-fold desc="AppHarbr Logic">
            if (appHarbrEnabled) {
                // A blocked ad is reported as a load error, is not stored, and its trace is not
                // stopped.
                with(AppHarbr.getInterstitialResult(appHarbrAd)) {
                    Logger.debug("onAdLoaded() for $configName, AppHarbr STATE => $adStateResult   blockReasons=$blockReasons")
                    if (adStateResult == AdStateResult.BLOCKED) {
                        listener.onLoadError()
                        return
                    }
                }
            }
            // </editor-fold>

            Logger.debug("onAdLoaded(), interstitial ready (name=$configName)")

            // Stopping only here means the trace measures time until an ad that passed screening
            // is ready.
            runCatching { trace?.stop() }

            // The ad is stored before onLoaded, so a show requested from inside onLoaded finds it.
            with(ad) {
                setOnPaidEventListener { paidEventListener.onPaidEvent(RevenueSource.INTERSTITIAL, it.toDomain()) }
                interstitialAd = this
                listener.onLoaded()
                fullScreenContentCallback = ContentCallback(listener)
            }
        }

        inner class ContentCallback(
            private val listener: InterstitialCallback,
        ) : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // A show failure is logged and reported to the listener as a dismissal.
                Logger.warn("Failed to show interstitial. Error=$adError")
                listener.onDismiss()
            }

            override fun onAdDismissedFullScreenContent() {
                listener.onDismiss()
            }

        }
    }


    /**
     * A null reason array prints as "null"; null entries are joined as "null" too.
     */
    private fun logAdBlocked(adBlockReason: Array<out AdBlockReason?>?, adId: String?) {
        Logger.debug("AppHarbr - onAdBlocked for: $adId, reason: ${adBlockReason?.joinToString()}")
    }
}

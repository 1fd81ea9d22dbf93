/*
 * Loads one native ad through the Google Mobile Ads AdLoader and delivers it as a Maybe. The Maybe
 * emits a RootViewHolder wrapping a filled NativeAdView, or completes empty when loading fails or
 * AppHarbr blocks the ad. createNativeAd wraps loadAd, which registers the listener from
 * createLoadListener so each loaded ad passes through onAdLoadedVerified. When verification is on,
 * an IO coroutine asks AppHarbr before the createLoadedListener listener hands the ad to
 * handleLoadedAd. handleLoadedAd wires paid-event reporting and posts view building to the main
 * thread. Disposing the Maybe during verification cancels that coroutine.
 */
package app.nativead

import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import ads.RevenueSource
import ads.SimpleAdsConfiguration
import adrequest.configure
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.toDomain
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.squareup.picasso.Picasso
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import ads.AdCallback
import app.ads.nativead.NativeAdLoader as BaseNativeAdLoader
import app.ads.nativead.NativeAdLoader.RootViewHolder
import logging.Logger
import adviews.NativeViewHolder
import adviews.NativeViewInflater
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button

/**
 * configuration supplies the ad unit id used both for loading and for the AppHarbr check, plus the
 * nickname used in log lines; verificationEnabled decides whether loaded ads go through AppHarbr
 * at all.
 */
internal open class NativeAdLoader(
    private val configuration: SimpleAdsConfiguration,
    private val verificationEnabled: Boolean
) : BaseNativeAdLoader() {

    /**
     * This can run on the SDK callback thread or on the IO coroutine after verification, so view
     * construction is posted to the main looper, where Android views must be created.
     */
    private fun handleLoadedAd(
        paidEventListener: AdCallback,
        emitter: MaybeEmitter<RootViewHolder>,
        context: Context,
        viewInflater: NativeViewInflater,
        nativeAd: NativeAd
    ) {
        // Every paid event for this ad is reported as NATIVE revenue, independent of whether the
        // view is later built.
        nativeAd.setOnPaidEventListener { value ->
            reportPaidEvent(paidEventListener, value)
        }

        // Posting defers building to a later main-loop turn even when already on the main thread.
        Handler(Looper.getMainLooper()).post {
            buildAdView(emitter, context, viewInflater, nativeAd)
        }
    }

    private fun reportPaidEvent(paidEventListener: AdCallback, value: AdValue) {
        paidEventListener.onPaidEvent(RevenueSource.NATIVE, value.toDomain())
    }

    private fun buildAdView(
        emitter: MaybeEmitter<RootViewHolder>,
        context: Context,
        viewInflater: NativeViewInflater,
        nativeAd: NativeAd
    ) {
        // The subscriber may have disposed between load and this turn; returning here skips
        // inflating a view nobody will receive.
        if (emitter.isDisposed) return

        val adView = NativeAdView(context)
        val inflater = LayoutInflater.from(context)
        val viewHolder = viewInflater.inflate(inflater, adView, attachToParent = true)

        // Asset views and the MediaView are registered before setNativeAd so the ad is attached
        // with its views known; bindAdViews then fills in text, images and visibility.
        configureViews(context, adView, viewHolder)
        adView.setNativeAd(nativeAd)
        bindAdViews(viewHolder, nativeAd)

        // Emits the single success value, which also ends the Maybe.
        emitter.onSuccess(RootViewHolder(adView))
    }

    private fun onAdLoadedVerified(
        context: Context,
        emitter: MaybeEmitter<RootViewHolder>,
        viewInflater: NativeViewInflater,
        paidEventListener: AdCallback,
        nativeAd: NativeAd
    ) {
        val loadedAdListener = createLoadedListener(context, emitter, viewInflater, paidEventListener)
        // Without verification the ad goes straight to the delivery listener on the thread the SDK
        // called back on.
        if (!verificationEnabled) {
            loadedAdListener.onNativeAdLoaded(nativeAd)
            return
        }

        // The ad is only handed on when AppHarbr does not block it
        val ref = GlobalScope.launch(Dispatchers.IO) {
            // Throws CancellationException if the Maybe was disposed before the coroutine started,
            // so no AppHarbr call is made.
            ensureActive()
            Logger.log("Verifying native ad with AppHarbr...")

            // A blocking call, which is why it runs on Dispatchers.IO.
            val adStateResult = AppHarbr.shouldBlockNativeAd(
                AdSdk.ADMOB,
                nativeAd,
                configuration.adUnitId
            )

            // A second check drops the result if disposal happened while AppHarbr was deciding.
            ensureActive()
            configuration.nickname.let { nickname ->
                val state = adStateResult.adStateResult
                val blockReasons = adStateResult.blockReasons
                Logger.log("Verification result for $nickname, AppHarbr STATE => $state   blockReasons=$blockReasons")
            }

            // A blocked ad is destroyed and the Maybe completes empty, the same outcome
            // subscribers see for a load failure.
            if (adStateResult.adStateResult == AdStateResult.BLOCKED) {
                Logger.log("Native ad blocked by AppHarbr")
                nativeAd.destroy()
                if (!emitter.isDisposed) {
                    emitter.onComplete()
                }
                return@launch
            }

            // Passed ads continue on this IO thread; handleLoadedAd moves view work to the main
            // thread.
            loadedAdListener.onNativeAdLoaded(nativeAd)
        }
        // Registered after launch, so disposing the Maybe cancels the verification job.
        emitter.setCancellable {
            cancelVerification(ref)
        }
    }

    /**
     * The log line appears only while the job is still running; runCatching keeps any exception
     * from cancel out of the RxJava disposal path.
     */
    private fun cancelVerification(job: Job) {
        if(job.isActive) {
            Logger.log("Native ad verification by AppHarbr was cancelled")
        }
        runCatching {
            job.cancel("Native ad verification cancelled by parent rxJava Emitter")
        }
    }

    /**
     * Maybe.create starts a fresh ad request for each subscription. nonPersonalizedAds of true
     * adds the npa extra; false or null sends a default request.
     */
    override fun createNativeAd(
        context: Context,
        nonPersonalizedAds: Boolean?,
        viewInflater: NativeViewInflater,
        paidEventListener: AdCallback
    ): Maybe<RootViewHolder> {
        return Maybe.create { emitter ->
            loadAd(
                context = context,
                viewInflater = viewInflater,
                paidEventListener = paidEventListener,
                nonPersonalizedAds = nonPersonalizedAds,
                emitter = emitter
            )
        }
    }

    /**
     * Every view in the holder is optional; a missing view is skipped through the safe calls.
     */
    private fun bindAdViews(viewHolder: NativeViewHolder, nativeAd: NativeAd) {
        val iconContainer = viewHolder.iconContainer
        val iconView = viewHolder.iconView
        val mediaContainer = viewHolder.mediaContainer
        val headlineView = viewHolder.headlineView
        val callToActionView = viewHolder.callToActionView
        val priceView = viewHolder.priceView

        val iconShown = NativeAdUtils.isIconShown(nativeAd)

        iconContainer?.visibility = if (iconShown) View.VISIBLE else View.GONE
        iconView?.apply {
            // Cleared first so no earlier image remains; an icon with neither drawable nor uri
            // matches no branch and keeps its current visibility.
            setImageResource(0)
            val icon = nativeAd.icon
            when {
                icon == null -> {
                    visibility = View.GONE
                }
                // A ready drawable is preferred; otherwise Picasso loads the uri asynchronously
                // into this view.
                icon.drawable != null -> {
                    visibility = View.VISIBLE
                    setImageDrawable(icon.drawable)
                }
                icon.uri != null -> {
                    visibility = View.VISIBLE
                    Picasso.get().load(icon.uri).into(this)
                }
            }
        }

        mediaContainer?.visibility = if (NativeAdUtils.isMediaShown(nativeAd)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        headlineView?.apply {
            // Falls back through headline, body and advertiser; for example headline "  " and body
            // "Buy now" shows "Buy now", and all blank leaves the text null.
            val headline = when {
                !nativeAd.headline.isNullOrBlank() -> nativeAd.headline
                !nativeAd.body.isNullOrBlank() -> nativeAd.body
                !nativeAd.advertiser.isNullOrBlank() -> nativeAd.advertiser
                else -> null
            }
            text = headline
        }

        callToActionView?.apply {
            val ctaText = nativeAd.callToAction
            // Text is set only when the view is a Button; other view types are still registered as
            // the call-to-action view but keep their content.
            if (this is Button) {
                text = ctaText
            }
        }

        priceView?.apply {
            val price = nativeAd.price
            text = price
            // Hidden when the price is null or empty; this method never sets it back to visible.
            if (price.isNullOrEmpty()) {
                visibility = View.GONE
            }
        }
    }

    private fun configureViews(
        context: Context,
        adView: NativeAdView,
        viewHolder: NativeViewHolder
    ) {
        val mediaContainer = viewHolder.mediaContainer

        // A MediaView is created and stretched over mediaContainer only when the layout has one;
        // otherwise setMediaView receives null.
        val mediaView = mediaContainer?.let {
            MediaView(context).also {
                mediaContainer.addView(
                    it,
                    MATCH_PARENT,
                    MATCH_PARENT
                )
            }
        }

        adView.setIconView(viewHolder.iconView)
        adView.setMediaView(mediaView)
        adView.setHeadlineView(viewHolder.headlineView)
        adView.setCallToActionView(viewHolder.callToActionView)
        adView.setPriceView(viewHolder.priceView)
    }

    /**
     * Open so subclasses can change the final delivery step; the default hands the ad to
     * handleLoadedAd.
     */
    protected open fun createLoadedListener(
        context: Context,
        emitter: MaybeEmitter<RootViewHolder>,
        viewInflater: NativeViewInflater,
        paidEventListener: AdCallback
    ): OnNativeAdLoadedListener {
        return OnNativeAdLoadedListener { nativeAd ->
            handleLoadedAd(paidEventListener, emitter, context, viewInflater, nativeAd)
        }
    }

    /**
     * Only load failures are handled; they complete the Maybe without an error.
     */
    protected fun createAdListener(emitter: MaybeEmitter<RootViewHolder>): AdListener {
        return LoadFailureListener(emitter)
    }

    /**
     * The listener given to AdLoader; the default routes each ad through verification before
     * delivery.
     */
    protected open fun createLoadListener(
        context: Context,
        emitter: MaybeEmitter<RootViewHolder>,
        viewInflater: NativeViewInflater,
        paidEventListener: AdCallback
    ): OnNativeAdLoadedListener {
        return OnNativeAdLoadedListener { nativeAd ->
            onAdLoadedVerified(context, emitter, viewInflater, paidEventListener, nativeAd)
        }
    }

    private fun loadAd(
        context: Context,
        viewInflater: NativeViewInflater,
        paidEventListener: AdCallback,
        nonPersonalizedAds: Boolean?,
        emitter: MaybeEmitter<RootViewHolder>
    ) {
        // AdChoices overlay is placed in the top-right corner.
        val options = NativeAdOptions.Builder()
            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
            .build()

        val loadListener = createLoadListener(
            context = context,
            emitter = emitter,
            viewInflater = viewInflater,
            paidEventListener = paidEventListener
        )

        val nativeAdListener = createAdListener(emitter)

        val adLoader = AdLoader
            .Builder(context, configuration.adUnitId)
            .forNativeAd(loadListener)
            .withNativeAdOptions(options)
            .withAdListener(nativeAdListener)
            .build()

        val adRequest = AdRequest.Builder().apply {
            // Only an explicit true requests non-personalized ads, by sending npa=1 as AdMob
            // network extras.
            if(nonPersonalizedAds == true) {
                val extras = Bundle()
                extras.putString("npa", "1")
                addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
        }
        adRequest.configure()

        adLoader.loadAd(adRequest.build())
    }

    /**
     * A failed load completes the Maybe empty, so subscribers see no ad rather than an error; only
     * the error code is logged.
     */
    internal class LoadFailureListener(
        private val emitter: MaybeEmitter<RootViewHolder>
    ) : AdListener() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Logger.log("onAdFailedToLoad native: ${adError.code}")

            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }
    }
}

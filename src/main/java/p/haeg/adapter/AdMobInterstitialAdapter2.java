/*
 * Intercepts an AdMob interstitial's load and full-screen callbacks so a mediated adapter sees the
 * ad before the app does. The load callback stores the loaded ad on the wrapper held by contextRef
 * and builds the adapter on a background task. Then, on the main thread, it reports the load to
 * the app's callback, captures the app's full-screen callback and swaps in fullScreenListener.
 * Full-screen events reach the adapter first and then the captured callback. A subscribed
 * force-close event replays the dismissal path, and releaseResources unsubscribes it and puts the
 * app's callback back on the ad.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import kotlin.Unit;

public class AdMobInterstitialAdapter2 extends BaseAdAdapter<AHAdMobInterstitialAd> {
    /**
     * The app's own full-screen callback, read from the ad after the app's onAdLoaded has run;
     * each event fullScreenListener handles is forwarded to it when non-null, and releaseResources
     * puts it back on the ad.
     */
    public FullScreenContentCallback fullScreenCallback;
    /**
     * Installed on the ad by loadAd in place of the app's callback; dismissCallback also invokes
     * its dismissal handler directly when a force-close event arrives.
     */
    public FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            // The adapter hears the click before the app's callback does.
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            if (adapter != null) {
                adapter.onAdClosed();
            }

            // The app's callback is not told of the dismissal here: releaseAdObjects is handed to
            // blockReasonHandler for the exceeded-limit-duration event type, so the state reset,
            // the app's dismissal and clearing the stored ad all run through that handler rather
            // than inline.
            blockReasonHandler.awaitPendingEvents(
                    new AdEventType[]{AdEventType.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION},
                    this::releaseAdObjects
            );
        }

        private void notifyDismissed() {
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
            }
        }

        // Resets state, posts the dismissal to the app callback, then detaches the callback and
        // drops the ad from the wrapper. Unit.INSTANCE is returned only to fit the callback type.
        private Unit releaseAdObjects() {
            resetState();
            ClassChecker.runOnMainThread(this::notifyDismissed);
            if (contextRef.get() != null && contextRef.get().getAdMobInterstitialAd() != null) {
                contextRef.get().getAdMobInterstitialAd().setFullScreenContentCallback(null);
            }
            if (contextRef.get() != null) {
                contextRef.get().setInterstitialAd(null);
            }
            return Unit.INSTANCE;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }

            // Unlike a dismissal, a failed show clears the callback and the stored ad without
            // resetState and without telling the adapter.
            if (contextRef.get() != null && contextRef.get().getAdMobInterstitialAd() != null) {
                contextRef.get().getAdMobInterstitialAd().setFullScreenContentCallback(null);
            }
            if (contextRef.get() != null) {
                contextRef.get().setInterstitialAd(null);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            eventsBridge.markReleased();
            if (adapter != null && adRequest != null) {
                // adRequest is set only once handleAd has run, and its weak reference may already
                // hold null.
                adapter.setAdObject(adRequest.getWeakRef().get());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }
    };

    /**
     * Returned by getAdView; load results arriving here are processed before the app's
     * adLoadCallback hears of them.
     */
    public InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {

        // Runs on the background queue: builds mediation data for the loaded ad and asks
        // AdNetworkFactory for a matching adapter, storing the results in adRequest and adapter.
        // It returns early, leaving adapter untouched, when the wrapper is gone or
        // handleNoAdNetwork reports no network.
        private void handleAd(InterstitialAd interstitialAd) {
            if (contextRef == null || contextRef.get() == null) {
                return;
            }
            // Session name is the response's mediation adapter class name, falling back to the
            // ADMOB name only for a null ad.
            String name =
                    (interstitialAd != null)
                            ? interstitialAd
                                    .getResponseInfo()
                                    .getMediationAdapterClassName()
                            : AdSdk.ADMOB.getName();
            MediatorExtraData networkAd = createAdInfo(contextRef.get(), null, null);
            MediationResponseUtils.setMediationCredentials(
                    interstitialAd.getResponseInfo(), networkAd);
            MediationResponseUtils.parseBiddingWinner(interstitialAd, networkAd, name);
            adRequest =
                    AdNetworkFactory.INSTANCE
                            .createAdapterForSdk(
                                    createAdSession(
                                            contextRef.get().getAdMobInterstitialAd(),
                                            networkAd,
                                            name));
            if (handleNoAdNetwork(adRequest, AdFormat.INTERSTITIAL)) {
                return;
            }
            adapter = adRequest.getMediatedAd();
            if (adapter != null) {
                adapter.onAdLoaded(adRequest.getWeakRef().get());
            }
        }

        // Main-thread step after handleAd: the app's onAdLoaded runs first, so any full-screen
        // callback it sets on the ad is the one captured into fullScreenCallback before loadAd
        // replaces it.
        private void attachFullScreen(@NonNull InterstitialAd interstitialAd) {
            notifyLoaded(interstitialAd);
            fullScreenCallback = interstitialAd.getFullScreenContentCallback();
            loadAd();
        }

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            // No wrapper ad to attach to: hand the ad straight to the original callback
            if (contextRef.get() == null) {
                resetState();
                notifyLoaded(interstitialAd);
                return;
            }
            // The ad is stored on the wrapper before the background task starts so that handleAd
            // and loadAd can reach it through contextRef.
            resetState();
            contextRef.get().setInterstitialAd(interstitialAd);
            // The app's onAdLoaded is deferred until handleAd finishes and scheduleAttach posts
            // attachFullScreen to the main thread.
            AdTaskQueue.getInstance()
                    .submit(
                            new BackgroundTask(() -> handleAd(interstitialAd)),
                            (json) -> scheduleAttach(interstitialAd, json));
        }

        private void scheduleAttach(
                @NonNull InterstitialAd interstitialAd, Object initialJson) {
            ClassChecker.runOnMainThread(() -> attachFullScreen(interstitialAd));
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Load failures skip adapter creation and go straight to the app's callback.
            super.onAdFailedToLoad(loadAdError);
            if (adLoadCallback != null) {
                adLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    /**
     * The event payload is cast to Boolean, so a payload of any other type throws
     * ClassCastException.
     */
    public final EventData<?> forceCloseEvent =
            new EventData<>(
                    AdEventType.ON_AD_FORCE_CLOSED,
                    forceClosed -> onForceClosed((Boolean) forceClosed));

    /**
     * Runs the same path as a real AdMob dismissal, including the adapter's onAdClosed.
     */
    private void dismissCallback() {
        fullScreenListener.onAdDismissedFullScreenContent();
    }

    public InterstitialAdLoadCallback adLoadCallback;

    public AdMobInterstitialAdapter2(@NonNull MediationParams nativeParams) {
        super(nativeParams);
        registerForceClose();
        // The listener in nativeParams must be an InterstitialAdLoadCallback; otherwise the cast
        // throws.
        adLoadCallback = (InterstitialAdLoadCallback) nativeParams.getAdListener();
        initAndLoad();
    }

    public final void registerForceClose() {
        blockReasonHandler.subscribe(forceCloseEvent);
    }

    @Nullable
    @Override
    public Object getAdView() {
        // Returns the wrapping load callback, not a view; AdMob's load results must reach this
        // object for the wrapping to take effect.
        return loadCallback;
    }

    @Override
    public void initAd() {}

    @Override
    public void loadAd() {
        // The listener is installed only when handleAd produced an adapter; otherwise the app's
        // callback stays on the ad.
        if (contextRef.get() != null && contextRef.get().getAdMobInterstitialAd() != null) {
            if (adapter != null)
                contextRef.get().getAdMobInterstitialAd().setFullScreenContentCallback(fullScreenListener);
        }
    }

    @Override
    public void releaseResources() {
        if (blockReasonHandler != null) {
            blockReasonHandler.unsubscribe(forceCloseEvent);
        }
        if (contextRef.get() != null) {
            if (contextRef.get().getAdMobInterstitialAd() != null) {
                // The app's captured callback is restored under the same adapter condition loadAd
                // uses, and this must happen before fullScreenCallback is cleared below.
                if (adapter != null)
                    contextRef
                            .get()
                            .getAdMobInterstitialAd()
                            .setFullScreenContentCallback(fullScreenCallback);
            }
            contextRef.get().releaseResources();
        }
        fullScreenCallback = null;
        loadCallback = null;
        fullScreenListener = null;
        adLoadCallback = null;
        super.releaseResources();
    }

    @NonNull
    public MediatorExtraData createAdInfo(
            AHAdMobInterstitialAd ad, String adId, @Nullable Object mediaView) {
        // adUnitId keeps its previous value when the wrapper holds no ad yet, and ad itself must
        // be non-null.
        InterstitialAd loadedAd = ad.getAdMobInterstitialAd();
        if (loadedAd != null) {
            adUnitId = loadedAd.getAdUnitId();
        }
        return new MediatorExtraData(AdSdk.ADMOB, loadedAd, AdFormat.INTERSTITIAL, adUnitId);
    }

    public final void notifyLoaded(@NonNull InterstitialAd interstitialAd) {
        if (adLoadCallback != null) {
            adLoadCallback.onAdLoaded(interstitialAd);
        }
    }

    /**
     * Always returns Unit.INSTANCE; a failure to post the dismissal is logged, not thrown.
     */
    public final Unit onForceClosed(boolean forceClosed) {
        try {
            ClassChecker.runOnMainThread(this::dismissCallback);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return Unit.INSTANCE;
    }
}

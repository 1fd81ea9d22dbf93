/*
 * Sits between an Ad Manager interstitial and the caller's load and full-screen callbacks.
 * adLoadCallback, returned by getAdView, receives the load result. The ad is processed on a
 * background task to build a quality adapter. Then, on the main thread, the caller's load callback
 * runs, and the caller's FullScreenContentCallback on the ad is captured and replaced by
 * fullScreenListener. That listener reports clicks, show and close to the adapter and forwards
 * each event to the captured callback. A force-close event replays the dismiss path, and
 * releaseResources puts the captured callback back.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import kotlin.Unit;

public class GamInterstitialAdapter extends BaseAdAdapter<AHGamInterstitialAd> {

    /**
     * The caller's full-screen callback, captured from the loaded ad in
     * registerFullScreenCallback; it is null before that and after release.
     */
    public FullScreenContentCallback fullScreenCallback;
    public AdManagerInterstitialAdLoadCallback adLoadCallback = new AdManagerInterstitialAdLoadCallback() {

        @Override
        public void onAdLoaded(@NonNull AdManagerInterstitialAd adManagerInterstitialAd) {
            super.onAdLoaded(adManagerInterstitialAd);
            // resetState runs before handleAdLoaded, so processing of the new ad starts from reset
            // state.
            resetState();
            handleAdLoaded(adManagerInterstitialAd);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Load failures skip the quality path entirely and go only to the caller's load
            // callback.
            if (legacyLoadCallback != null) {
                legacyLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    public FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {

        private void onDismissedInternal() {
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
            }
        }

        // Runs after the dismiss waits on pending events. It resets state, forwards the dismiss to
        // the caller on the main thread, then detaches fullScreenListener from the ad and drops
        // the held interstitial.
        private Unit onForceCloseInternal() {
            resetState();
            ClassChecker.runOnMainThread(this::onDismissedInternal);
            if (contextRef.get() != null && contextRef.get().getGamInterstitialAd() != null) {
                contextRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
            }
            if (contextRef.get() != null) {
                contextRef.get().setInterstitialAd(null);
            }
            return Unit.INSTANCE;
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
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
            // The caller's dismiss is not forwarded here. The cleanup is handed to
            // awaitPendingEvents with the exceeded-duration event type, and that call decides when
            // onForceCloseInternal runs.
            blockReasonHandler.awaitPendingEvents(new AdEventType[]{AdEventType.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION},
                    this::onForceCloseInternal
            );
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // A failed show is forwarded to the caller at once, with no adapter call.
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if (contextRef.get() != null && contextRef.get().getGamInterstitialAd() != null) {
                contextRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
            }
            // Like the checks above, this call runs only while the held reference is non-null.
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
            if (adapter != null) {
                // The object behind the weak reference may already be collected, so the adapter
                // can receive null.
                adapter.setAdObject(adRequest.getWeakRef().get());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }
    };

    /**
     * Subscribed in the constructor. The event payload is cast to Boolean, so a non-Boolean
     * payload throws ClassCastException.
     */
    public final EventData<?> forceCloseCallback = new EventData<>(AdEventType.ON_AD_FORCE_CLOSED,
            methodCalledExternally -> onForceClose((Boolean) methodCalledExternally)
    );

    public AdManagerInterstitialAdLoadCallback legacyLoadCallback;

    @NonNull
    public MediatorExtraData createNetworkAd(AHGamInterstitialAd adView, String impressionAdFormat, Object adViewOrRequest) {
        // Side effect: adUnitId is updated from the GAM ad when one is present. When the ad is
        // null, the field keeps its earlier value, and that value goes into the result.
        InterstitialAd gamInterstitialAd = adView.getGamInterstitialAd();
        if (gamInterstitialAd != null) {
            adUnitId = gamInterstitialAd.getAdUnitId();
        }
        return new MediatorExtraData(AdSdk.GAM, gamInterstitialAd, AdFormat.INTERSTITIAL, adUnitId);
    }

    @Override
    public void initAd() {
    }

    @Nullable
    @Override
    public Object getAdView() {
        return adLoadCallback;
    }

    @Override
    public void loadAd() {
        // Installs fullScreenListener on the held ad. With no context or no ad it does nothing, so
        // it has effect only after handleLoadedAd has stored the ad.
        if (contextRef.get() != null && contextRef.get().getGamInterstitialAd() != null) {
            contextRef.get().getGamInterstitialAd().setFullScreenContentCallback(fullScreenListener);
        }
    }

    private void dismissFullScreen() {
        // Reuses the normal dismiss path, so a forced close also reports onAdClosed and goes
        // through the same waiting and cleanup.
        fullScreenListener.onAdDismissedFullScreenContent();
    }

    public final void registerForceClose() {
        blockReasonHandler.subscribe(forceCloseCallback);
    }

    /**
     * Entry point from adLoadCallback. With no context the quality path is skipped and the caller
     * only gets onAdLoaded on the main thread. Otherwise handleLoadedAd runs through AdTaskQueue,
     * and notifyLoaded follows with its result.
     */
    public void handleAdLoaded(@Nullable Object ad) {
        eventsBridge.resetState();
        AdManagerInterstitialAd adManagerInterstitialAd = (AdManagerInterstitialAd) ad;
        if (contextRef.get() == null) {
            ClassChecker.runOnMainThread(() -> notifyLegacyLoaded(adManagerInterstitialAd));
            return;
        }
        AdTaskQueue.getInstance().submit(
                new BackgroundTask<>(() -> handleLoadedAd(adManagerInterstitialAd)),
                result -> notifyLoaded(adManagerInterstitialAd, result)
        );
    }

    private void handleLoadedAd(AdManagerInterstitialAd adInfo) {
        // Checked again because the background task can run after the context was cleared.
        if (contextRef == null || contextRef.get() == null) return;
        contextRef.get().setInterstitialAd(adInfo);
        // With response info, the mediation adapter class name labels the network; without it, the
        // GAM name is used.
        String sdkName = adInfo.getResponseInfo() != null ? adInfo.getResponseInfo().getMediationAdapterClassName() : AdSdk.GAM.getName();
        MediatorExtraData networkAd = createNetworkAd(contextRef.get(), null, null);
        MediationResponseUtils.setMediationCredentials(adInfo.getResponseInfo(), networkAd);
        MediationResponseUtils.parseBiddingWinner(adInfo, networkAd, sdkName);
        adRequest = AdNetworkFactory.INSTANCE.createAdapterForSdk(
                createAdSession(contextRef.get().getGamInterstitialAd(), networkAd, sdkName)
        );

        // Returning here means this load assigns no adapter, so registerFullScreenCallback may
        // later skip the swap.
        if (handleNoAdNetwork(adRequest, AdFormat.INTERSTITIAL)) return;

        adapter = adRequest.getMediatedAd();
        if (adapter != null) {
            adapter.onAdLoaded(adRequest.getWeakRef().get());
        }
    }

    private void notifyLegacyLoaded(AdManagerInterstitialAd adManagerInterstitialAd) {
        if (legacyLoadCallback != null) {
            legacyLoadCallback.onAdLoaded(adManagerInterstitialAd);
        }
    }

    private void notifyLoaded(AdManagerInterstitialAd adManagerInterstitialAd, Object result) {
        // The background result is ignored and only the ad is passed on. The next steps run on the
        // main thread.
        ClassChecker.runOnMainThread(() -> handleLegacyLoadedAd(adManagerInterstitialAd));
    }

    /**
     * Order matters: the caller's onAdLoaded runs first, so any FullScreenContentCallback it sets
     * on the ad is the one registerFullScreenCallback captures.
     */
    private void handleLegacyLoadedAd(AdManagerInterstitialAd adManagerInterstitialAd) {
        if (legacyLoadCallback != null) {
            legacyLoadCallback.onAdLoaded(adManagerInterstitialAd);
        }
        registerFullScreenCallback(adManagerInterstitialAd);
    }

    public final void registerFullScreenCallback(AdManagerInterstitialAd adManagerInterstitialAd) {
        // Without an adapter nothing is captured or installed, so the caller's callback stays on
        // the ad. releaseResources uses the same adapter check when it restores the callback.
        if (adManagerInterstitialAd == null || adapter == null) {
            return;
        }
        this.fullScreenCallback = adManagerInterstitialAd.getFullScreenContentCallback();
        loadAd();

    }

    public final Unit onForceClose(boolean methodCalledExternally) {
        try {
            // Posting to the main thread is wrapped so that any exception is logged and swallowed.
            // Unit is returned either way.
            ClassChecker.runOnMainThread(this::dismissFullScreen);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return Unit.INSTANCE;
    }

    public GamInterstitialAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // Subscribes to force-close events before initAndLoad runs.
        registerForceClose();
        // Throws ClassCastException unless the params hold an AdManagerInterstitialAdLoadCallback
        // or null.
        legacyLoadCallback = (AdManagerInterstitialAdLoadCallback) mediationParams.getAdListener();
        initAndLoad();
    }

    @Override
    public void releaseResources() {
        if (blockReasonHandler != null) {
            // Unsubscribes first, so no force close can reach dismissFullScreen after
            // fullScreenListener is set to null below.
            blockReasonHandler.unsubscribe(forceCloseCallback);
        }
        // The caller's callback is put back only when an adapter exists, the same condition under
        // which registerFullScreenCallback swapped it out.
        if (contextRef.get() != null && contextRef.get().getGamInterstitialAd() != null && adapter != null) {
            contextRef.get().getGamInterstitialAd().setFullScreenContentCallback(fullScreenCallback);
        }
        fullScreenCallback = null;
        adLoadCallback = null;
        fullScreenListener = null;
        super.releaseResources();
        // Cleared after super.releaseResources, so the caller's load callback is still set while
        // the base release runs.
        legacyLoadCallback = null;
    }
}

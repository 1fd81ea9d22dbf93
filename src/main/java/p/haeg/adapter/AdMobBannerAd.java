/*
 * Wraps a Google Mobile Ads AdView so that each banner load passes through an analysis step before
 * the app's own listener hears about it. initAd saves the app's AdListener and loadAd() installs
 * adListener in its place. On a load, loadAd(Object) builds MediatorExtraData from the view and
 * queues handleAdResponse as a background task. The app's onAdLoaded is posted to the main thread
 * only when that task completes. The listener callbacks and the load path share originalAdListener
 * and adapter, and releaseResources puts the app's listener back on the view.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdMobBannerAd extends BaseAdAdapter<AdView> {

    /**
     * The app's listener, set in initAd; null before that and after releaseResources, which is why
     * every forward checks it first.
     */
    public AdListener originalAdListener = null;

    /**
     * Installed on the AdView by loadAd() in place of the app's listener. Each callback
     * forwards to originalAdListener only when one was captured.
     */
    public final AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            resetState();
            loadAd(null);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Posted to the main thread because closeAd stops the mediated adapter and calls the
            // app's onAdClosed.
            ClassChecker.runOnMainThread(() -> closeAd());
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (originalAdListener != null) {
                originalAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (originalAdListener != null) {
                originalAdListener.onAdImpression();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Clears the mediated adapter's ad object before the app is told that the ad opened.
            if (adapter != null) {
                adapter.setAdObject(null);
            }
            if (originalAdListener != null) {
                originalAdListener.onAdOpened();
            }
        }

        // Stops the adapter and resets state before calling the app's onAdClosed, so the app's
        // callback runs after the cleanup.
        private void closeAd() {
            if (adapter != null) {
                adapter.onStop();
            }
            resetState();
            if (originalAdListener != null) {
                originalAdListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            // Failures go straight to the app with the same error; no background step is involved.
            super.onAdFailedToLoad(adError);
            if (originalAdListener != null) {
                originalAdListener.onAdFailedToLoad(adError);
            }
        }
    };

    public AdMobBannerAd(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        initAndLoad();
    }

    @Override
    public void initAd() {
        // Captures the app's listener before loadAd() replaces it, so it can be forwarded to
        // and restored later. Throws if the weak reference is already cleared.
        originalAdListener = contextRef.get().getAdListener();
    }

    @Override
    public void loadAd() {
        // Does nothing when the weak reference has been cleared, unlike initAd, which dereferences
        // it without a check.
        if (contextRef != null && contextRef.get() != null) {
            contextRef.get().setAdListener(adListener);
        }
    }

    @Override
    public void releaseResources() {
        // Must run before originalAdListener is nulled below; in the other order the view would be
        // given a null listener.
        if (contextRef != null && contextRef.get() != null) {
            contextRef.get().setAdListener(originalAdListener);
        }
        super.releaseResources();
        originalAdListener = null;
    }

    @Override
    @Nullable
    public Object getAdView() {
        return null;
    }

    public void loadAd(@Nullable Object defaultResult) {
        eventsBridge.resetState();
        // If the view is gone, the app still gets onAdLoaded at once, on the calling thread, and
        // no analysis is queued.
        if (contextRef.get() == null) {
            if (originalAdListener != null) {
                originalAdListener.onAdLoaded();
            }
            return;
        }

        // Defaults to the AdMob name; when the view has response info, the mediation adapter class
        // name from that info is used instead.
        String selectedNetworkByMediation = AdSdk.ADMOB.getName();
        if (contextRef.get().getResponseInfo() != null) {
            selectedNetworkByMediation = contextRef.get().getResponseInfo().getMediationAdapterClassName();
        }

        MediatorExtraData data = createAdData(contextRef.get(), null, null);
        // Without an ad size, the format config keeps whatever createAdData set.
        if (contextRef.get().getAdSize() != null) {
            data.setAdFormatConfig(new AdFormatConfig(AdFormat.BANNER, contextRef.get().getAdSize().getWidth(), contextRef.get().getAdSize().getHeight()));
        }

        // Copied into an effectively final local so the background lambda can capture it.
        String finalSelectedNetworkByMediation = selectedNetworkByMediation;
        // handleAdResponse runs off the main thread; its result goes to notifyAdLoaded, which
        // ignores the value.
        AdTaskQueue.getInstance().submit(new BackgroundTask<>(() -> handleAdResponse(data, finalSelectedNetworkByMediation)), result -> notifyAdLoaded(result));
    }

    private void handleAdResponse(MediatorExtraData data, String selectedNetworkByMediation) {
        if (contextRef != null && contextRef.get() != null) {
            MediationResponseUtils.setMediationCredentials(contextRef.get().getResponseInfo(), data);
            MediationResponseUtils.parseBiddingWinner(contextRef.get(), data, selectedNetworkByMediation);
            AdObjectHolder result =
                    AdNetworkFactory.INSTANCE.createAdapterForSdk(createAdSession(contextRef.get(), data, selectedNetworkByMediation));

            // When handleNoAdNetwork reports true, this returns without touching adapter.
            if (handleNoAdNetwork(result, AdFormat.BANNER)) return;

            adapter = result.getMediatedAd();
            if (adapter != null) {
                // The weak reference may already be cleared, in which case null is passed on.
                adapter.onAdLoaded(result.getWeakRef().get());
            }
        }
    }

    private void notifyAdLoaded(Object result) {
        ClassChecker.runOnMainThread(() -> notifyOriginalAdLoaded());
    }

    private void notifyOriginalAdLoaded() {
        if (originalAdListener != null) {
            originalAdListener.onAdLoaded();
        }
    }

    @NonNull
    public MediatorExtraData createAdData(AdView contextRef, String selectedNetworkByMediation, Object mediatedObject) {
        return new MediatorExtraData(AdSdk.ADMOB, contextRef, AdFormat.BANNER, contextRef.getAdUnitId());
    }


}

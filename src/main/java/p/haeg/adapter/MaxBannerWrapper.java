/*
 * Stands between a MAX banner view and the app. getAdView hands out adListener, whose callbacks do
 * the engine's work first and then pass each event to the app's listener taken from the mediation
 * params. On each load, adListener resets state. On the task queue, it builds extra data from the
 * winning MAX ad, picks the adapter class, creates the ad session and tells the mediated ad it
 * loaded. The app hears onAdLoaded on the main thread, from that task's result callback. Clicks
 * and displays also reach the mediated ad; other events pass through unchanged.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

/**
 * Wraps a MAX banner view, forwarding MAX callbacks to the app's listener after local processing.
 */
public class MaxBannerWrapper extends BaseAdAdapter<MaxAdView> {

    public final MaxAdViewAdListener externalListener;

    public MaxBannerWrapper(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // May be null, so every forward checks it; it is set before initAndLoad runs.
        externalListener = (MaxAdViewAdListener) mediationParams.getAdListener();
        initAndLoad();
    }

    public final MaxAdViewAdListener adListener = new MaxAdViewAdListener() {

        // Runs on the task queue; it stops early if the banner view is gone.
        private void processLoaded(MaxAd ad) {
            if (contextRef == null || contextRef.get() == null) return;

            MediatorExtraData extraData = createExtraData(contextRef.get());
            extraData.setCreativeId(ad.getCreativeId());
            extraData.setPlacementId(ad.getNetworkPlacement());
            extraData.setCredentials(AppLovinJsonParser.INSTANCE.getWinningCredentials(ad));
            String classNamePath = null;
            // The bidding credentials' adapter_class wins; with no bidding, no credentials or no
            // such key, the class name comes from the ad itself.
            if (inAppBidding != null && extraData.getCredentials() != null) {
                classNamePath = extraData.getCredentials().getString("adapter_class");
            }
            if (classNamePath == null) {
                classNamePath = AppLovinJsonParser.INSTANCE.getAdapterClassName(ad);
            }
            adRequest = AdNetworkFactory.INSTANCE.createAdapterForSdk(createAdSession(ad, extraData, classNamePath));

            // With no network for the session, processing stops here and no mediated ad is told of
            // the load.
            if (handleNoAdNetwork(adRequest, AdFormat.BANNER)) {
                return;
            }
            adapter = adRequest.getMediatedAd();

            if (adapter != null) {
                adapter.onAdLoaded(adRequest.getWeakRef().get());
            }
        }

        // A banner reloads on refresh, so each load starts from a fresh state.
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            resetState();
            // The second lambda is the task's result callback, so the app's onAdLoaded is posted
            // to the main thread from there and not straight from this callback.
            AdTaskQueue.getInstance().submit(new BackgroundTask<>(() -> {
                processLoaded(maxAd);
            }), resultRef -> ClassChecker.runOnMainThread(() -> {
                if (externalListener != null) externalListener.onAdLoaded(maxAd);
            }));
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (externalListener != null) {
                externalListener.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // Display marks the events bridge released and points the mediated ad at the banner
            // view.
            eventsBridge.markReleased();
            if (adapter != null) {
                adapter.setAdObject(contextRef.get());
            }
            if (externalListener != null) {
                externalListener.onAdDisplayed(ad);
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            if (externalListener != null) {
                externalListener.onAdHidden(ad);
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            // The mediated ad hears the click before the app.
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onAdClicked(ad);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (externalListener != null) {
                externalListener.onAdDisplayFailed(ad, error);
            }
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
            if (externalListener != null) {
                externalListener.onAdExpanded(ad);
            }
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            if (externalListener != null) {
                externalListener.onAdCollapsed(ad);
            }
        }
    };

    @NonNull
    public MediatorExtraData createExtraData(@NonNull MaxAdView ad) {
        // Also stores the view's unit id in the adapter's adUnitId field as a side effect.
        adUnitId = ad.getAdUnitId();
        return new MediatorExtraData(AdSdk.MAX, ad, AdFormat.BANNER, adUnitId);
    }

    @Override
    @Nullable
    public Object getAdView() {
        // The internal listener, to be set on the banner view in place of the app's own.
        return adListener;
    }

    @Override
    public void initAd() {

    }

    @Override
    public void loadAd() {

    }
}

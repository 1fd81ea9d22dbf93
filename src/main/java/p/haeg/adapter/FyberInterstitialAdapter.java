/*
 * Wraps a Fyber interstitial so that each Fyber callback first updates the quality adapter and is
 * then forwarded to the caller's own InterstitialListener. getAdView returns the wrapping
 * listener, and initAd and loadAd do nothing, so all per-ad work happens inside that listener's
 * callbacks. A new mediated adapter is built on each onAvailable and is told about the show, click
 * and close. State is reset again on onHide.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;

public class FyberInterstitialAdapter extends BaseAdAdapter<FyberInterstitialAd> {

    /**
     * Taken from the mediation params in the constructor and may be null, so every callback checks
     * it before forwarding.
     */
    public final InterstitialListener externalListener;

    public final InterstitialListener interstitialAdShowListener = new InterstitialListener() {

        @Override
        public void onAvailable(@NonNull String placementId) {
            // resetState runs before the adapter field is replaced with one built for this
            // placement.
            resetState();
            MediatorExtraData networkAd = createNetworkAd(contextRef.get(), null, null);
            // The placement id from the callback replaces the one createNetworkAd read from the
            // wrapped ad, and this id is the one the factory sees.
            networkAd.setPlacementId(placementId);
            adapter = new FyberInterstitialFactory().createAdapter(
                    new AdNetworkParams(eventsBridge, networkAd, contextRef.get(), blockReasonHandler, ahListener, null, inAppBidding)
            );
            // The factory can return null; then no quality adapter tracks this ad, but the caller
            // is still notified.
            if (adapter != null) {
                adapter.onAdLoaded(contextRef.get());
            }
            if (externalListener != null) {
                externalListener.onAvailable(placementId);
            }
        }

        @Override
        public void onUnavailable(@NonNull String placementId) {
            if (externalListener != null) {
                externalListener.onUnavailable(placementId);
            }
        }

        @Override
        public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            eventsBridge.markReleased();
            if (adapter != null) {
                // The adapter gets the ad object only after the events bridge is marked released.
                adapter.setAdObject(contextRef.get());
            }
            if (externalListener != null) {
                externalListener.onShow(placementId, impressionData);
            }
        }

        @Override
        public void onShowFailure(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            if (externalListener != null) {
                externalListener.onShowFailure(placementId, impressionData);
            }
        }

        @Override
        public void onClick(@NonNull String placementId) {
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onClick(placementId);
            }
        }


        @Override
        public void onRequestStart(@NonNull String placementId, @NonNull String requestId) {
            if (externalListener != null) {
                externalListener.onRequestStart(placementId, requestId);
            }
        }

        @Override
        public void onHide(@NonNull String placementId) {
            // The close is reported to the current adapter before resetState runs, and the
            // caller's onHide runs last.
            if (adapter != null) {
                adapter.onAdClosed();
            }
            resetState();
            if (externalListener != null) {
                externalListener.onHide(placementId);
            }
        }

    };

    public FyberInterstitialAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // The cast means the supplied listener must be an InterstitialListener or null; any other
        // type throws ClassCastException here. The field is assigned before initAndLoad is called.
        externalListener = (InterstitialListener) mediationParams.getAdListener();
        initAndLoad();
    }

    @Override
    public void initAd() {
        // no-op
    }

    @Nullable
    @Override
    public Object getAdView() {
        // Returns the wrapping listener rather than a view, so callbacks reach the caller only
        // through it.
        return interstitialAdShowListener;
    }

    @Override
    public void loadAd() {
        // no-op
    }

    @NonNull
    public MediatorExtraData createNetworkAd(FyberInterstitialAd fyberInterstitialAd, String impressionAdFormat, Object adViewOrRequest) {
        // A null wrapper gives a null placement id; onAvailable then sets the id from the
        // callback.
        return new MediatorExtraData(AdSdk.FYBER, fyberInterstitialAd, AdFormat.INTERSTITIAL, fyberInterstitialAd != null ? fyberInterstitialAd.getPlacementId() : null);
    }

}

/*
 * Tracks a Mintegral interstitial handler by putting its own listener in place of the app's, while
 * still passing every event on to the app. initAd looks up the app's existing listener. loadAd
 * installs adListener on the handler, which contextRef holds. adListener records load, show, click
 * and close events in an AdLoadResult and then forwards each callback to the saved app listener.
 * releaseResources puts the app's listener back on the handler before the base release runs, and
 * only then drops the saved reference.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralInterstitialAdapter extends BaseAdAdapter<MBInterstitialHandler> {

    // The app's own listener; every callback is forwarded to it and it is restored on release.
    public InterstitialListener interstitialListener = null;

    @Override
    public void initAd() {
        interstitialListener = AdObjectFactory.findObject(AdCidType.MINTEGRAL_INTERSTITIAL_LISTENER_OBJECT, InterstitialListener.class, contextRef.get(), 3);
    }

    @Override
    public void loadAd() {
        // If the handler has already been collected, no listener is installed and no events are
        // tracked.
        if (contextRef != null && contextRef.get() != null) {
            contextRef.get().setInterstitialListener(adListener);
        }
    }

    public final InterstitialListener adListener = new InterstitialListener() {
        @Override
        public void onInterstitialLoadSuccess(MBridgeIds ids) {
            // Each successful load resets state and builds a new AdLoadResult that replaces the
            // previous one. Its ad id is null, because createAdResult receives a null ad unit.
            resetState();
            adapter = new AdLoadResult(new AdNetworkParams(eventsBridge, createAdResult(contextRef.get(), null, null), contextRef.get(), blockReasonHandler, ahListener, null, inAppBidding));
            adapter.onAdLoaded(contextRef.get());
            if (interstitialListener != null) {
                interstitialListener.onInterstitialLoadSuccess(ids);
            }
        }

        @Override
        public void onInterstitialLoadFail(MBridgeIds ids, String msg) {
            // Load and show failures are only forwarded; the tracked result is left unchanged.
            if (interstitialListener != null) {
                interstitialListener.onInterstitialLoadFail(ids, msg);
            }
        }

        @Override
        public void onInterstitialShowSuccess(MBridgeIds ids) {
            if (adapter != null) {
                // The MBridgeIds from the show event become the ad object attached to the tracked
                // result.
                adapter.setAdObject(ids);
            }
            if (interstitialListener != null) {
                interstitialListener.onInterstitialShowSuccess(ids);
            }
        }

        @Override
        public void onInterstitialShowFail(MBridgeIds ids, String msg) {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialShowFail(ids, msg);
            }
        }

        @Override
        public void onInterstitialAdClick(MBridgeIds ids) {
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdClick(ids);
            }
        }

        @Override
        public void onInterstitialClosed(MBridgeIds ids) {
            if (adapter != null) {
                adapter.onAdClosed();
            }
            if (interstitialListener != null) {
                interstitialListener.onInterstitialClosed(ids);
            }
        }
    };

    public MintegralInterstitialAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // The listener lookup and install happen in the constructor, so the handler is wrapped as
        // soon as the adapter exists.
        initAndLoad();
    }

    @NonNull
    public MediatorExtraData createAdResult(MBInterstitialHandler ad, String adUnit, Object adObject) {
        MediatorExtraData params = new MediatorExtraData(AdSdk.MINTEGRAL, ad, AdFormat.INTERSTITIAL);
        params.setAdId(adUnit);
        return params;
    }

    @Override
    public @Nullable Object getAdView() {
        // An interstitial has no inline view, so no view is exposed.
        return null;

    }

    @Override
    public void releaseResources() {
        if (contextRef != null && contextRef.get() != null) {
            // This restore must run before interstitialListener is set to null below, or the
            // handler would be left with a null listener.
            contextRef.get().setInterstitialListener(interstitialListener);
        }
        super.releaseResources();
        interstitialListener = null;
    }

}

/*
 * The constructor runs initAndLoad: initAd captures whatever listener the ad already had, and
 * loadAd puts eventListener on the ad in its place. Each eventListener callback first updates the
 * engine's own state, then forwards to the captured listener if there is one. That state covers a
 * new ad session on load, clicks, closing and the shown ad object. releaseResources puts the
 * captured listener back on the ad before the base class releases the rest.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

/**
 * Wraps an InMobi interstitial by swapping its event listener for eventListener, which does its
 * own bookkeeping and then forwards to the listener that was set on the ad before.
 */
public class InMobiInterstitialMediatorHandler extends BaseAdAdapter<InMobiInterstitial> {
    /**
     * The listener found on the ad before wrapping. It is null when none was found or after
     * release, and forwarding is then skipped.
     */
    public InterstitialAdEventListener listener = null;

    /**
     * Put on the InMobi ad by loadAd and replaced again by releaseResources.
     */
    public final InterstitialAdEventListener eventListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (listener != null) {
                listener.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            if (listener != null) {
                listener.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial ad, Map<Object, Object> headers) {
            // The engine hears of the click before the publisher's listener does.
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (listener != null) {
                listener.onAdClicked(ad, headers);
            }
        }

        @Override
        public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (listener != null) {
                listener.onAdImpression(inMobiInterstitial);
            }
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            // State from an earlier load is reset first, so adapter and adRequest below describe
            // only this load.
            resetState();
            // The buyer from the bid info names the network; INMOBI's name when there is none.
            String name = (adMetaInfo.getBidInfo() != null) ? adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName()) : AdSdk.INMOBI.getName();
            MediatorExtraData networkAd = new MediatorExtraData(AdSdk.INMOBI, contextRef.get(), AdFormat.INTERSTITIAL);
            // The creative id from the load metadata goes into the record that the session is
            // built from.
            networkAd.setCreativeId(adMetaInfo.getCreativeID());
            // createAdSession combines the ad, the record and the network name into the params
            // that the factory turns into adRequest.
            adRequest = AdNetworkFactory.INSTANCE.createAdapterForSdk(createAdSession(contextRef.get(), networkAd, name));
            // handleNoAdNetwork returns true when no network adapter could be made. In that case
            // no mediated ad is assigned here, but the publisher is still told of the load below.
            if (!handleNoAdNetwork(adRequest, AdFormat.INTERSTITIAL)) {
                adapter = adRequest.getMediatedAd();
                if (adapter != null) {
                    // The mediated ad is given the object from adRequest's weak reference, which
                    // may already be null.
                    adapter.onAdLoaded(adRequest.getWeakRef().get());
                }
            }
            // Forwarding comes last, so the engine's session exists before the publisher reacts to
            // the load.
            if (listener != null) {
                listener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
            // Closing is reported before stopping, and both happen before the publisher's
            // onAdDismissed.
            if (adapter != null) {
                adapter.onAdClosed();
                adapter.onStop();
            }
            if (listener != null) {
                listener.onAdDismissed(inMobiInterstitial);
            }
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (listener != null) {
                listener.onAdDisplayFailed(inMobiInterstitial);
            }
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            eventsBridge.markReleased();
            if (adapter != null) {
                // The mediated ad receives the interstitial itself, taken from contextRef, as the
                // shown ad object.
                adapter.setAdObject(contextRef.get());
            }
            if (listener != null) {
                listener.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdWillDisplay(@NonNull InMobiInterstitial inMobiInterstitial) {
            // The remaining callbacks only forward and leave the engine's state unchanged.
            if (listener != null) {
                listener.onAdWillDisplay(inMobiInterstitial);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] bytes) {
            if (listener != null) {
                listener.onRequestPayloadCreated(bytes);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(@NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (listener != null) {
                listener.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            }
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (listener != null) {
                listener.onRewardsUnlocked(inMobiInterstitial, map);
            }
        }

        @Override
        public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (listener != null) {
                listener.onUserLeftApplication(inMobiInterstitial);
            }
        }
    };

    public InMobiInterstitialMediatorHandler(@NonNull MediationParams params) {
        super(params);
        initAndLoad();
    }

    @Nullable
    @Override
    public Object getAdView() {
        // No view object is returned for this interstitial.
        return null;
    }

    @Override
    public void initAd() {
        // Keeps the listener already set on the ad, before loadAd replaces it.
        listener = AdObjectFactory.findObject(InterstitialAdEventListener.class, contextRef.get(), 3);
    }

    @Override
    public void loadAd() {
        // If contextRef or the ad it holds is null, nothing is installed and no ad callbacks reach
        // this handler.
        if (contextRef != null && contextRef.get() != null) {
            contextRef.get().setListener(eventListener);
        }
    }

    @Override
    public void releaseResources() {
        // The original listener is restored on the ad before the base release runs.
        if (contextRef != null && contextRef.get() != null) {
            contextRef.get().setListener(listener);
        }
        super.releaseResources();
        // Clearing listener after the base release means a late call into eventListener is no
        // longer forwarded.
        listener = null;
    }
}

/*
 * Intercepts the events of an InMobi interstitial served in the rewarded format. initAd finds the
 * listener already attached to the ad and keeps it in listener, loadAd replaces it on the ad with
 * eventListener, and releaseResources puts it back. eventListener forwards each event to the kept
 * listener when it is non-null. A load success also builds a mediated adapter through
 * AdNetworkFactory, and clicks, display and dismissal reach that adapter before the kept listener.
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

public class InMobiRewardedInterstitialAdapter extends BaseAdAdapter<InMobiInterstitial> {
    /**
     * Null until initAd finds the app's listener and again after releaseResources; while it is
     * null, events reach only the adapter.
     */
    public InterstitialAdEventListener listener = null;

    /**
     * Fetch success, load failure, display failure, will-display, rewards and leaving the app are
     * only forwarded, with no adapter involvement.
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
            // The adapter sees the click before the app's listener.
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (listener != null) {
                listener.onAdClicked(ad, headers);
            }
        }

        @Override
        public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial) {
            // Only onAdImpression, onRequestPayloadCreated and onRequestPayloadCreationFailed call
            // the base implementation before forwarding.
            super.onAdImpression(inMobiInterstitial);
            if (listener != null) {
                listener.onAdImpression(inMobiInterstitial);
            }
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            // State is reset at the start of each successful load, before a new adapter is built
            // for it.
            resetState();
            // Session name is the bid info's "buyerName"; bid info that is absent or lacks the key
            // gives the INMOBI name.
            String name = (adMetaInfo.getBidInfo() != null) ? adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName()) : AdSdk.INMOBI.getName();
            MediatorExtraData networkAd = createAdInfo(contextRef.get(), null, null);
            networkAd.setCreativeId(adMetaInfo.getCreativeID());
            networkAd.setAdSdk(AdSdk.INMOBI);
            AdObjectHolder adObjectHolder = AdNetworkFactory.INSTANCE
                    .createAdapterForSdk(createAdSession(contextRef.get(), networkAd, name));
            // With no adapter for this session, the original listener still gets onAdLoadSucceeded
            // before the method returns.
            if (handleNoAdNetwork(adObjectHolder, AdFormat.REWARDED)) {
                if (listener != null) {
                    listener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
                }
                return;
            }
            // A new adapter replaces any adapter from an earlier load and is handed the object
            // from the holder's weak reference, which may be null.
            adapter = adObjectHolder.getMediatedAd();
            if (adapter != null) {
                adapter.onAdLoaded(adObjectHolder.getWeakRef().get());
            }
            if (listener != null) {
                listener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
            // The adapter is closed and stopped before the app's listener hears of the dismissal.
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
                // Unlike at load, the adapter is given the InMobi ad from contextRef rather than
                // the holder's weak reference.
                adapter.setAdObject(contextRef.get());
            }
            if (listener != null) {
                listener.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdWillDisplay(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (listener != null) {
                listener.onAdWillDisplay(inMobiInterstitial);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] bytes) {
            super.onRequestPayloadCreated(bytes);
            if (listener != null) {
                listener.onRequestPayloadCreated(bytes);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(@NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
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

    public InMobiRewardedInterstitialAdapter(@NonNull MediationParams nativeParams) {
        super(nativeParams);
        initAndLoad();
    }

    @Nullable
    @Override
    public Object getAdView() {
        return null;
    }

    @Override
    public void initAd() {
        // Keep the listener already set on the ad so events can be forwarded to it
        listener = AdObjectFactory.findObject(AdCidType.INMOBI_REWARDED_LISTENER, InterstitialAdEventListener.class, contextRef.get(), 3);
    }

    @Override
    public void loadAd() {
        // Replaces the app's listener on the ad, so events reach the app only through
        // eventListener's forwarding.
        if (contextRef != null && contextRef.get() != null) {
            contextRef.get().setListener(eventListener);
        }
    }

    @Override
    public void releaseResources() {
        if (contextRef != null && contextRef.get() != null) {
            // The original listener is put back before it is cleared below; clearing it first
            // would leave the ad with a null listener.
            contextRef.get().setListener(listener);
        }
        super.releaseResources();
        listener = null;
    }

    @NonNull
    public MediatorExtraData createAdInfo(InMobiInterstitial ad, String adId, @Nullable Object mediaView) {
        return new MediatorExtraData(AdSdk.INMOBI, ad, AdFormat.REWARDED);
    }
}

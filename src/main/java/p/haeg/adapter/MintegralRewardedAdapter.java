/*
 * Puts internalListener on a Mintegral rewarded video handler in place of the app's
 * RewardVideoListener, which initAd finds on the handler and releaseResources puts back. A
 * successful load resets state, builds an ad session for the "mintegral" adapter and tells the
 * mediated ad it loaded. Showing, clicking and closing also reach the mediated ad. Each event is
 * then passed to the app's listener when one was found, on the thread that delivered it.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

/**
 * Wraps a Mintegral rewarded video handler by putting its own listener in front of the app's.
 */
public class MintegralRewardedAdapter extends BaseAdAdapter<MBRewardVideoHandler> {

    // The app's own listener; every callback is forwarded to it and it is restored on release.
    public RewardVideoListener externalListener = null;

    public final RewardVideoListener internalListener = new RewardVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds ids) {
            // A new load discards the state of the previous ad.
            resetState();
            adRequest = AdNetworkFactory.INSTANCE
                    .createAdapterForSdk(createAdSession(contextRef.get(), createAdInfo(contextRef.get()), "mintegral"));
            // Without a network for the session no mediated ad is kept, yet the app still hears
            // onLoadSuccess.
            if (!handleNoAdNetwork(adRequest, AdFormat.REWARDED)) {
                adapter = adRequest.getMediatedAd();
                if (adapter != null) {
                    adapter.onAdLoaded(adRequest.getWeakRef().get());
                }
            }
            if (externalListener != null) {
                externalListener.onLoadSuccess(ids);
            }
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds ids) {
            // Video load, load failure, show failure and completion are only passed on.
            if (externalListener != null) {
                externalListener.onVideoLoadSuccess(ids);
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds ids, String message) {
            if (externalListener != null) {
                externalListener.onVideoLoadFail(ids, message);
            }
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            // Showing marks the events bridge released and points the mediated ad at the handler.
            eventsBridge.markReleased();
            if (adapter != null) {
                adapter.setAdObject(contextRef.get());
            }
            if (externalListener != null) {
                externalListener.onAdShow(ids);
            }
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            if (adapter != null) {
                // A close first reports the close, then stops the mediated ad, and only then tells
                // the app.
                adapter.onAdClosed();
                adapter.onStop();
            }
            if (externalListener != null) {
                externalListener.onAdClose(ids, rewardInfo);
            }
        }

        @Override
        public void onShowFail(MBridgeIds ids, String message) {
            if (externalListener != null) {
                externalListener.onShowFail(ids, message);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {
            if (adapter != null) {
                // Clicks reach the mediated ad before the app.
                adapter.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onVideoAdClicked(ids);
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            if (externalListener != null) {
                externalListener.onVideoComplete(ids);
            }
        }
    };

    public MintegralRewardedAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // Must follow super(...): the externalListener = null initializer runs after the super
        // constructor and would wipe a listener captured there.
        initAndLoad();
    }

    @Nullable
    @Override
    public Object getAdView() {
        return null;
    }

    @Override
    public void initAd() {
        // Captures the app's listener before loadAd installs the wrapper.
        externalListener = AdObjectFactory.findObject(RewardVideoListener.class, contextRef.get(), 3);
    }

    @Override
    public void loadAd() {
        if (contextRef != null && contextRef.get() != null) {
            contextRef.get().setRewardVideoListener(internalListener);
        }
    }

    @NonNull
    public MediatorExtraData createAdInfo(MBRewardVideoHandler ad) {
        return new MediatorExtraData(AdSdk.MINTEGRAL, ad, AdFormat.REWARDED);
    }

    @Override
    public void releaseResources() {
        // Puts the app's own listener back on the handler before base cleanup.
        if (contextRef != null && contextRef.get() != null) {
            // If no app listener was found, this sets null on the handler.
            contextRef.get().setRewardVideoListener(externalListener);
        }
        super.releaseResources();
        externalListener = null;
    }
}

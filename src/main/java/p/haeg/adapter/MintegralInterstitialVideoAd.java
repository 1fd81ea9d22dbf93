/*
 * Intercepts Mintegral interstitial video callbacks by installing its own listener on the
 * MBInterstitialVideoHandler. initAd finds the listener already registered on the handler and
 * keeps it as externalListener. loadAd replaces that listener with internalListener.
 * internalListener updates an AdLoadResult on load, show, click and close, and forwards every
 * callback to the saved listener. releaseResources puts the saved listener back on the handler
 * before base cleanup and then drops its reference. The constructor calls the base initAndLoad.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MintegralInterstitialVideoAd extends BaseAdAdapter<MBInterstitialVideoHandler> {

    /**
     * Null until initAd finds a listener; each forward is null-guarded, so callbacks still work
     * without one.
     */
    public InterstitialVideoListener externalListener = null;

    /**
     * Each callback first updates adapter where that applies, then forwards the event to
     * externalListener if one is set.
     */
    public final InterstitialVideoListener internalListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds unitId) {
            // Each successful load resets state and builds a new AdLoadResult, replacing any
            // earlier one; its wrapper gets a null ad unit id, so createAdWrapper leaves the ad
            // unit unset.
            resetState();
            adapter = new AdLoadResult(new AdNetworkParams(eventsBridge, createAdWrapper(contextRef.get(), null, null), contextRef.get(), blockReasonHandler, ahListener, null, inAppBidding));
            adapter.onAdLoaded(contextRef.get());
            if (externalListener != null) {
                externalListener.onLoadSuccess(unitId);
            }
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds unitId) {
            if (externalListener != null) {
                externalListener.onVideoLoadSuccess(unitId);
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds unitId, String errorMsg) {
            if (externalListener != null) {
                externalListener.onVideoLoadFail(unitId, errorMsg);
            }
        }

        @Override
        public void onAdShow(MBridgeIds unitId) {
            // adapter stays null until the first onLoadSuccess, so a show, click or close before
            // that is only forwarded.
            if (adapter != null) {
                // The shown ad's MBridgeIds becomes the ad object tracked by the load result.
                adapter.setAdObject(unitId);
            }
            if (externalListener != null) {
                externalListener.onAdShow(unitId);
            }
        }

        @Override
        public void onAdClose(MBridgeIds unitId, RewardInfo rewardInfo) {
            if (adapter != null) {
                adapter.onAdClosed();
            }
            if (externalListener != null) {
                externalListener.onAdClose(unitId, rewardInfo);
            }
        }

        @Override
        public void onShowFail(MBridgeIds unitId, String errorMsg) {
            if (externalListener != null) {
                externalListener.onShowFail(unitId, errorMsg);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds unitId) {
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onVideoAdClicked(unitId);
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds unitId) {
            if (externalListener != null) {
                externalListener.onVideoComplete(unitId);
            }
        }

        @Override
        public void onEndcardShow(MBridgeIds unitId) {
            if (externalListener != null) {
                externalListener.onEndcardShow(unitId);
            }
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds unitId, RewardInfo rewardInfo) {
            if (externalListener != null) {
                externalListener.onAdCloseWithIVReward(unitId, rewardInfo);
            }
        }
    };

    public MintegralInterstitialVideoAd(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        initAndLoad();
    }

    @Nullable
    @Override
    public Object getAdView() {
        return null;
    }

    @Override
    public void initAd() {
        // Reads the listener the handler currently holds, so it can be forwarded to and later
        // restored.
        externalListener = AdObjectFactory.findObject(AdCidType.MINTEGRAL_INTERSTITIAL_OLD_LISTENER_OBJECT, InterstitialVideoListener.class, contextRef.get(), 3);
    }

    @Override
    public void loadAd() {
        if (contextRef != null && contextRef.get() != null) {
            // If the handler is no longer reachable, internalListener is not installed and no
            // callbacks are intercepted.
            contextRef.get().setInterstitialVideoListener(internalListener);
        }
    }

    @NonNull
    public MediatorExtraData createAdWrapper(MBInterstitialVideoHandler activityObject, String adUnitId, Object unused) {
        // Only the ad unit id is used; the last argument is ignored.
        MediatorExtraData mediatorExtraData = new MediatorExtraData(AdSdk.MINTEGRAL, activityObject, AdFormat.INTERSTITIAL);
        mediatorExtraData.setAdUnitId(adUnitId);
        return mediatorExtraData;
    }

    @Override
    public void releaseResources() {
        if (contextRef != null && contextRef.get() != null) {
            // The original listener is restored first so the handler keeps notifying the app after
            // release; externalListener is nulled only afterward because this restore needs it.
            contextRef.get().setInterstitialVideoListener(externalListener);
        }
        super.releaseResources();
        externalListener = null;
    }
}

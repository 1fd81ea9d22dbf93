/*
 * Intercepts Fyber rewarded-ad callbacks. getAdView hands out rewardedCallback, which does its own
 * tracking and then forwards each event to the app's listener from the mediation params. When an
 * ad becomes available, it resets state, builds fresh MediatorExtraData for the placement and
 * creates a MediatedAd through FyberRewardedFactory. That adapter is kept in shownAd, so the
 * following show, click and hide events reach it. loadAd and initAd have empty bodies.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

public class FyberRewardedAdapter extends BaseAdAdapter<FyberRewardedAd> {

    /**
     * The app's listener, cast from the mediation params; every forward checks it for null, so a
     * null listener just turns forwarding off.
     */
    public final RewardedListener rewardedDelegate;
    public MediatedAd shownAd;
    public final RewardedListener rewardedCallback = new RewardedListener() {
        @Override
        public void onAvailable(@NonNull String placementId) {
            resetState();
            // The ad object comes from contextRef. The placement id read from it by
            // createAdWrapper is then replaced with the id given by the callback.
            MediatorExtraData mediatorExtraData = createAdWrapper(contextRef.get(), null, null);
            mediatorExtraData.setPlacementId(placementId);
            adapter = new FyberRewardedFactory().createAdapter(new AdNetworkParams(eventsBridge, mediatorExtraData, contextRef.get(), blockReasonHandler, ahListener, null, inAppBidding));
            // shownAd is replaced on every onAvailable, and becomes null if the factory returns
            // none, in which case later click and hide events skip tracking.
            shownAd = adapter;
            if (adapter != null) {
                // The loaded ad is tracked before the app hears that the ad is available.
                adapter.onAdLoaded(contextRef.get());
            }
            if (rewardedDelegate != null) {
                rewardedDelegate.onAvailable(placementId);
            }
        }

        @Override
        public void onUnavailable(@NonNull String placementId) {
            if (rewardedDelegate != null) {
                rewardedDelegate.onUnavailable(placementId);
            }
        }

        @Override
        public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            // Marks the events bridge released before anything else is done for the show.
            eventsBridge.markReleased();
            // Clearing the shown ad's object runs through ClassChecker.runOnMainThread rather than inline.
            ClassChecker.runOnMainThread(this::resetShownAd);
            if (rewardedDelegate != null) {
                rewardedDelegate.onShow(placementId, impressionData);
            }
        }

        private void resetShownAd() {
            if (shownAd != null) {
                // Only the ad object is cleared; shownAd itself stays, so click and hide events
                // after the show still reach it.
                shownAd.setAdObject(null);
            }
        }

        @Override
        public void onClick(@NonNull String placementId) {
            if (shownAd != null) {
                shownAd.onAdClicked();
            }
            if (rewardedDelegate != null) {
                rewardedDelegate.onClick(placementId);
            }
        }

        @Override
        public void onHide(@NonNull String placementId) {
            if (shownAd != null) {
                shownAd.onAdClosed();
            }
            if (rewardedDelegate != null) {
                rewardedDelegate.onHide(placementId);
            }
        }

        @Override
        public void onCompletion(@NonNull String placementId, boolean userRewarded) {
            // Completion, show failure and request start are forwarded with no tracking of their
            // own.
            if (rewardedDelegate != null) {
                rewardedDelegate.onCompletion(placementId, userRewarded);
            }
        }

        @Override
        public void onShowFailure(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            if (rewardedDelegate != null) {
                rewardedDelegate.onShowFailure(placementId, impressionData);
            }
        }

        @Override
        public void onRequestStart(@NonNull String placementId, @NonNull String requestId) {
            if (rewardedDelegate != null) {
                rewardedDelegate.onRequestStart(placementId, requestId);
            }
        }
    };

    @NonNull
    public MediatorExtraData createAdWrapper(FyberRewardedAd contextAd, String dataTag, Object contextTag) {
        // Takes the placement id from the ad itself and stores dataTag as metadata.
        MediatorExtraData networkAd = new MediatorExtraData(AdSdk.FYBER, contextAd, AdFormat.REWARDED, contextAd.getPlacementId());
        networkAd.setMetadata(dataTag);
        return networkAd;
    }

    public FyberRewardedAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        this.rewardedDelegate = (RewardedListener) mediationParams.getAdListener();
        initAndLoad();
    }

    @Override
    public void loadAd() {

    }

    @Override
    public void initAd() {

    }

    @Nullable
    @Override
    public Object getAdView() {
        // Returns the intercepting listener rather than a view.
        return rewardedCallback;
    }
}

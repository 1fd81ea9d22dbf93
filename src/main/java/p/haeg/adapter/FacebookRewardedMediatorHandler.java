/*
 * Gives the publisher a replacement RewardedVideoAdListener that sits between the rewarded video
 * and the publisher's own listener. A load of the ad held in contextRef resets state and builds a
 * new verification adapter through AdNetworkFactory. Later clicks, the impression and the close go
 * to that adapter. Every callback is then forwarded to the external listener from the mediation
 * params, which may be null.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

/**
 * Wraps a Facebook rewarded video's listener: the loaded ad is checked, and every event is passed
 * on to the publisher's listener.
 */
public class FacebookRewardedMediatorHandler extends BaseAdAdapter<RewardedVideoAd> {

    public final RewardedVideoAdListener externalListener;

    public final RewardedVideoAdListener rewardedListener = new RewardedVideoAdListener() {

        @Override
        public void onError(Ad ad, AdError adError) {
            if (externalListener != null) {
                externalListener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Compared by identity, so loads of other ads that share this listener start no check.
            if (contextRef.get() == ad) {
                resetState();
                AdObjectHolder result = AdNetworkFactory.INSTANCE.createAdapterForSdk(
                        createAdSession(contextRef.get(), createAdInfo(contextRef.get()), AdSdk.FACEBOOK.getName()));
                // When no adapter could be created, adapter keeps its value, and later events go
                // to it only if it is non-null.
                if (!handleNoAdNetwork(result, AdFormat.REWARDED)) {
                    adapter = result.getMediatedAd();
                    if (adapter != null) {
                        adapter.onAdLoaded(result.getWeakRef().get());
                    }
                }
            }
            // Forwarded after the check, so the check starts before the publisher's code runs.
            if (externalListener != null) {
                externalListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Before a successful load, adapter is null and the click is only forwarded.
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // The shown ad is handed to the adapter once its impression is logged.
            eventsBridge.markReleased();
            if (adapter != null) {
                // The ad from the callback replaces the adapter's ad object.
                adapter.setAdObject(ad);
            }
            if (externalListener != null) {
                externalListener.onLoggingImpression(ad);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            // Completion goes only to the publisher; the adapter is not told.
            if (externalListener != null) {
                externalListener.onRewardedVideoCompleted();
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            // The adapter learns of the close before the publisher does.
            if (adapter != null) {
                adapter.onAdClosed();
            }
            if (externalListener != null) {
                externalListener.onRewardedVideoClosed();
            }
        }
    };

    public FacebookRewardedMediatorHandler(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // A null listener stays null. A listener of another type throws ClassCastException here.
        this.externalListener = (RewardedVideoAdListener) mediationParams.getAdListener();
    }

    @Override
    public void initAd() {
    }

    @Override
    public void loadAd() {
    }

    @NonNull
    public MediatorExtraData createAdInfo(RewardedVideoAd rewardedVideoAd) {
        return new MediatorExtraData(AdSdk.FACEBOOK, rewardedVideoAd, AdFormat.REWARDED, rewardedVideoAd.getPlacementId());
    }

    @Nullable
    @Override
    public Object getAdView() {
        // The publisher loads the rewarded video with this listener in place of its own.
        return rewardedListener;
    }
}

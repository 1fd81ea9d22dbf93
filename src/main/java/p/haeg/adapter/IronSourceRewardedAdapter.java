/*
 * The constructor takes the publisher's RewardedVideoListener from the mediation params and runs
 * initAndLoad, which registers impressionListener with IronSource. getAdView hands out
 * rewardedListener, which relays every callback to the saved listener. Along the way it tells the
 * current mediated ad of clicks and closing, and marks the events bridge on open. Each rewarded
 * impression starts a fresh session whose record carries the placement as an extra, and that
 * session's mediated ad becomes adapter.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Collections;
import java.util.Locale;

/**
 * Adapter for IronSource rewarded video ads. Wraps the publisher's listener and verifies the ad on
 * its impression data.
 */
public class IronSourceRewardedAdapter extends BaseAdAdapter<Object> {

    /**
     * Taken from mediationParams.getAdListener() by a cast, so it must be a RewardedVideoListener.
     * It must also be non-null, because every relay calls it without a check.
     */
    public final RewardedVideoListener savedRewardedListener;

    /**
     * Forwards every callback to the publisher's listener; opening, clicks and closing are passed
     * on to the current ad listener first.
     */
    public final RewardedVideoListener rewardedListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            // The bridge is marked before the publisher hears of the opening.
            eventsBridge.markReleased();
            savedRewardedListener.onRewardedVideoAdOpened();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // adapter stays null until an impression has produced a mediated ad, so earlier
            // closing and clicks are only relayed.
            if (adapter != null) {
                adapter.onAdClosed();
            }
            savedRewardedListener.onRewardedVideoAdClosed();
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            savedRewardedListener.onRewardedVideoAvailabilityChanged(available);
        }

        @Override
        public void onRewardedVideoAdStarted() {
            savedRewardedListener.onRewardedVideoAdStarted();
        }

        @Override
        public void onRewardedVideoAdEnded() {
            savedRewardedListener.onRewardedVideoAdEnded();
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // Rewards, availability, start and end are only relayed and never reach the mediated
            // ad.
            savedRewardedListener.onRewardedVideoAdRewarded(placement);
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            savedRewardedListener.onRewardedVideoAdShowFailed(ironSourceError);
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            if (adapter != null) {
                adapter.onAdClicked();
            }
            savedRewardedListener.onRewardedVideoAdClicked(placement);
        }
    };

    /**
     * Registered process-wide with IronSource; each rewarded impression resets state and builds a
     * new ad session.
     */
    public final ImpressionDataListener impressionListener = new ImpressionDataListener() {
        @Override
        public void onImpressionSuccess(ImpressionData impressionData) {
            String adUnit = impressionData.getAdUnit();
            // A null ad unit passes this filter and is handled as rewarded. Any other unit must
            // contain "rewarded" in any case: "Rewarded_Video" lowercases to "rewarded_video" and
            // passes. Locale.ROOT keeps the lowercasing independent of the device language.
            if (adUnit != null && !adUnit.toLowerCase(Locale.ROOT).contains("rewarded")) {
                return;
            }
            resetState();
            // The placement becomes the record's ad unit. The network name comes from the
            // impression, or is IRONSOURCE's name when the impression reports none.
            AdNetworkParams params = createAdSession(contextRef.get(), createAdInfo(contextRef.get(), impressionData.getPlacement(), null),
                    ((impressionData.getAdNetwork() != null) ? impressionData.getAdNetwork() : AdSdk.IRONSOURCE.getName()));

            AdObjectHolder r2Data = AdNetworkFactory.INSTANCE.createAdapterForSdk(params);
            // When handleNoAdNetwork reports no adapter, the handler stops here and no mediated ad
            // is told of a load.
            if (handleNoAdNetwork(r2Data, AdFormat.REWARDED)) {
                return;
            }
            adapter = r2Data.getMediatedAd();
            if (adapter != null) {
                adapter.onAdLoaded(contextRef.get());
            }
        }
    };

    public IronSourceRewardedAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        savedRewardedListener = (RewardedVideoListener) mediationParams.getAdListener();
        initAndLoad();
    }

    /**
     * The placement is also kept as the "placement_id" extra, which the IronSource rewarded
     * network adapter keys its data by.
     */
    @NonNull
    public MediatorExtraData createAdInfo(Object ad, String placementName, Object options) {
        MediatorExtraData extraData = new MediatorExtraData(AdSdk.IRONSOURCE, ad, AdFormat.REWARDED, placementName);
        // singletonMap gives an immutable map holding only this key, and a null placement name is
        // stored as a null value.
        extraData.setExtras(Collections.singletonMap("placement_id", placementName));
        return extraData;
    }

    /**
     * The wrapping listener, to be set on IronSource in place of the publisher's.
     */
    @Nullable
    @Override
    public Object getAdView() {
        return rewardedListener;
    }

    @Override
    public void initAd() {
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void initAndLoad() {
        super.initAndLoad();
        IronSource.addImpressionDataListener(impressionListener);
    }

    @Override
    public void releaseResources() {
        // The impression listener is global, so it must be removed here or it keeps firing.
        IronSource.removeImpressionDataListener(impressionListener);
        super.releaseResources();
    }
}

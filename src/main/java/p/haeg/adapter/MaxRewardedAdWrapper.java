/*
 * Wraps a MAX rewarded ad by placing its own listener between the SDK and the app's listener, and
 * forwarding each callback after updating its own tracking. On load it resets state, then a
 * background task builds the mediator info, works out the adapter class name, creates the network
 * adapter and hands it the loaded data; the app's onAdLoaded is passed on through the task's
 * result callback. On display it marks the events bridge as released, sets up reward interception
 * and gives the ad object to the adapter. On hide it closes and stops the adapter. A reward
 * reaches the app only when the ad is not blocked and the interceptor has not already reported the
 * reward.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.lang.ref.WeakReference;

public class MaxRewardedAdWrapper extends BaseAdAdapter<MaxRewardedAd> {

    /**
     * Cast from mediationParams.getAdListener() and possibly null, so every forward checks it
     * first.
     */
    public final MaxRewardedAdListener externalListener;
    /**
     * Set at construction and on each click that is accepted. For example, with the last accepted
     * click at 1000 ms, a click at 1150 ms (150 < 200) is dropped and the value stays 1000; a
     * click at 1250 ms is accepted and the value becomes 1250.
     */
    public long lastActionTime;
    public RewardedAdapter provider;

    @NonNull
    public MediatorExtraData createMaxAdInfo(@NonNull MaxRewardedAd ad, @Nullable String adRules, @Nullable Object muid) {
        // As a side effect, this stores the ad's unit id in the inherited adUnitId field.
        adUnitId = ad.getAdUnitId();
        return new MediatorExtraData(AdSdk.MAX, ad, AdFormat.REWARDED, adUnitId);
    }

    public MaxRewardedAdWrapper(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        this.initProvider();
        this.externalListener = (MaxRewardedAdListener) mediationParams.getAdListener();
        initAndLoad();
        lastActionTime = System.currentTimeMillis();
    }

    @Override
    public void initAd() {}

    @Override
    public void loadAd() {}

    @Nullable
    @Override
    public Object getAdView() {
        // Returns the listener, not a view. Field initializers run after super(...) returns, so a
        // call made during the super constructor gets null.
        return listener;
    }

    @Override
    public void pauseAd() {
        super.pauseAd();
        // After a pause the rewarded config is fetched again, so the next display uses the
        // registry's current entry.
        this.initProvider();
    }

    public final void initProvider() {
        this.provider = (RewardedAdapter) AdapterManager.getInstance().getAdapterObject(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    public final MaxRewardedAdListener listener = new MaxRewardedAdListener() {

        @Override
        public void onAdClicked(@NonNull MaxAd ad) {
            long currentTime = System.currentTimeMillis();
            // Ignore a click that comes within 200 ms of the previous one
            if (currentTime - lastActionTime < 200L) {
                return;
            }
            lastActionTime = currentTime;

            if (adapter != null) {
                adapter.onAdClicked();
            }

            if (externalListener != null) {
                externalListener.onAdClicked(ad);
            }
        }

        // Replaces rewardMediator, which onUserRewarded checks; the params hold only weak
        // references to the ad and to the app's listener.
        public final void trackAdData(@NonNull MaxAd ad) {
                // This reads adapter without a null check. The only caller, onAdDisplayed,
                // calls it inside its null check.
                MediationRewardInterceptorParams<MaxRewardedAdListener> trackingParams = new MediationRewardInterceptorParams<>(
                        new WeakReference<>(ad),
                        adapter.getEventContext().getEventBus(),
                        adapter.getEventContext().getScope(),
                        provider,
                        new WeakReference<>(externalListener)
                );
                MaxRewardedAdWrapper.this.rewardMediator = MaxRewardedInterceptor.Factory.create(trackingParams);
        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                // Display failures are only passed to the app; the adapter is not told.
                if (externalListener != null) {
                    externalListener.onAdDisplayFailed(ad, error);
                }

        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd ad) {

                // Released is marked before the tracking setup, and whether or not adapter
                // exists.
                eventsBridge.markReleased();
                // When adapter is null, no reward interceptor is created, so rewardMediator keeps
                // its earlier value.
                if (adapter != null) {
                    trackAdData(ad);
                    // contextRef.get() may return null by now, so the mediated ad can receive a null ad
                    // object.
                    adapter.setAdObject(contextRef.get());
                }

                if (externalListener != null) {
                    externalListener.onAdDisplayed(ad);
                }

        }

        @Override
        public void onAdHidden(@NonNull MaxAd ad) {
                if (adapter != null) {
                    // onAdClosed runs before onStop.
                    adapter.onAdClosed();
                    adapter.onStop();
                }

                if (externalListener != null) {
                    externalListener.onAdHidden(ad);
                }

        }

        @Override
        public void onAdLoadFailed(@NonNull String err, @NonNull MaxError maxError) {

                if (externalListener != null) {
                    externalListener.onAdLoadFailed(err, maxError);
                }

        }

        @Override
        public void onAdLoaded(@NonNull MaxAd ad) {

            // State is reset on the calling thread before the background task builds a new
            // adapter.
            resetState();

            // The adapter is built off the calling thread, and the app hears of the load only
            // through the result callback given to submit.
            BackgroundTask<Object> refreshTaskData = new BackgroundTask<>(() -> processRewardedLoad(ad));
            AdTaskQueue.getInstance().submit(
                    refreshTaskData,
                    result -> ClassChecker.runOnMainThread(() -> notifyExternalLoaded(ad))
            );

        }

        private void processRewardedLoad(@NonNull MaxAd ad) {
            // Without a live MaxRewardedAd there is nothing to describe, so no adapter is created.
            if (contextRef == null || contextRef.get() == null) {
                return;
            }

            MediatorExtraData maxAdInfo = createMaxAdInfo(contextRef.get(), null, null);
            maxAdInfo.setCreativeId(ad.getCreativeId());
            maxAdInfo.setPlacementId(ad.getNetworkPlacement());
            maxAdInfo.setCredentials(AppLovinJsonParser.INSTANCE.getWinningCredentials(ad));

            String className;
            // With in-app bidding, the name comes from the winning credentials' "adapter_class".
            // Null credentials give "", which skips the parser fallback; only a null from
            // getString falls back to the parser.
            if (inAppBidding != null) {
                className = maxAdInfo.getCredentials() != null ? maxAdInfo.getCredentials().getString("adapter_class") : "";
                if (className == null) {
                    className = AppLovinJsonParser.INSTANCE.getAdapterClassName(ad);
                }
            } else {
                className = AppLovinJsonParser.INSTANCE.getAdapterClassName(ad);
            }

            AdNetworkParams adInfo = createAdSession(ad, maxAdInfo, className);
            // Kept in the adRequest field, which handleNoAdNetwork then checks.
            adRequest = AdNetworkFactory.INSTANCE.createAdapterForSdk(adInfo);

            // When this check is true, adapter keeps its previous value and onAdLoaded is not
            // forwarded to it.
            if (handleNoAdNetwork(adRequest, AdFormat.REWARDED)) {
                return;
            }

            // Replaces the adapter from the previous load.
            adapter = adRequest.getMediatedAd();

            if (adapter != null) {
                adapter.onAdLoaded(adRequest.getAdData());
            }
        }

        private void notifyExternalLoaded(@NonNull MaxAd ad) {
                if (externalListener != null) {
                    externalListener.onAdLoaded(ad);
                }

        }

        public void onRewardedVideoCompleted(@NonNull MaxAd ad) {
                // The served MAX listener has no such callback to pass on.
        }

        public void onRewardedVideoStarted(@NonNull MaxAd ad) {

                // Released is marked here as well as in onAdDisplayed, whichever callback comes
                // first.
                eventsBridge.markReleased();
                // The served MAX listener has no such callback to pass on.

        }

        @Override
        public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward reward) {
            // When the ad is blocked, nothing happens. When the interceptor already reported the
            // reward, nothing happens either, so the app gets one reward call at most. Otherwise
            // the player is paused before the app is told.
            if (!isBlocked() && !(rewardMediator != null && rewardMediator.isRewardCalled())) {
                pausePlayer(ad);
                if (externalListener != null) {
                    externalListener.onUserRewarded(ad, reward);
                }
            }
        }
    };


}

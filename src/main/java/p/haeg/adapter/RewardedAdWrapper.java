/*
 * Intercepts AdMob rewarded loading and display for an AHAdMobRewardedAd holder reached through
 * contextRef. loadCallback stores the loaded RewardedAd on the holder. A background task then
 * builds mediation data, picks the serving adapter class and creates the mediated adapter. Back on
 * the main thread, the load is forwarded to the app's callback and contentCallback is installed
 * through loadAd. contentCallback relays full-screen events to the adapter and to the callback the
 * ad held before, and clears the holder on dismissal or show failure.
 */
package p.haeg.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.Unit;

public class RewardedAdWrapper extends BaseAdAdapter<AHAdMobRewardedAd> {

    public RewardedAdConfig adConfig;
    public FullScreenContentCallback fullScreenCallback;

    public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            resetState();
            // Without a holder, the load is only forwarded: no adapter is created and
            // contentCallback is never installed.
            if (contextRef.get() == null) {
                onRewardedAdLoaded(rewardedAd);
            } else {
                // The ad is stored on the holder before the background task, which reads it back
                // through getAdMobRewardedAd.
                contextRef.get().setRewardedAd(rewardedAd);
                String adapterClassName = null;
                ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                List<AdapterResponseInfo> mediationList = responseInfo.getAdapterResponses();
                // The first response with no error and a nonempty class name wins; if none
                // qualifies, AdMob's SDK name is used. For example, responses [X failed, Y ok, Z
                // ok] pick Y.
                for (AdapterResponseInfo info : mediationList) {
                    if (info.getAdError() == null && !TextUtils.isEmpty(info.getAdapterClassName())) {
                        adapterClassName = info.getAdapterClassName();
                        break;
                    }
                }
                if (adapterClassName == null) {
                    adapterClassName = AdSdk.ADMOB.getName();
                }
                // The lambda needs an effectively final copy of the chosen name.
                final String finalAdapterClassName = adapterClassName;
                AdTaskQueue.getInstance().submit(new BackgroundTask<>(() -> {
                    // The holder is checked again because the task runs later, and the weak
                    // reference may have been cleared by then.
                    if (contextRef != null
                            && contextRef.get() != null) {
                        final MediatorExtraData extraData = buildExtraData(contextRef.get(), null, null);
                        MediationResponseUtils.setMediationCredentials(rewardedAd.getResponseInfo(), extraData);
                        MediationResponseUtils.parseBiddingWinner(rewardedAd, extraData, finalAdapterClassName);
                        adRequest = AdNetworkFactory.INSTANCE.createAdapterForSdk(
                                createAdSession(contextRef.get().getAdMobRewardedAd(), extraData, finalAdapterClassName)
                        );
                        final boolean handled = handleNoAdNetwork(adRequest, AdFormat.REWARDED);
                        // When handleNoAdNetwork reports the case handled, the adapter field keeps
                        // its previous value.
                        if (handled) {
                            return;
                        }
                        adapter = adRequest.getMediatedAd();
                        if (adapter != null) {
                            adapter.onAdLoaded(adRequest.getWeakRef().get());
                        }
                    }
                }), result -> {
                    // Order matters here. The app's onAdLoaded runs first, so any full-screen
                    // callback it sets is the one captured. loadAd runs last; capturing after it
                    // would store contentCallback itself, and its relays would call back into
                    // themselves.
                    ClassChecker.runOnMainThread(() -> {
                        onRewardedAdLoaded(rewardedAd);
                        fullScreenCallback = rewardedAd.getFullScreenContentCallback();
                        loadAd();
                    });
                });
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Load failures only reach the app's callback; no adapter state changes.
            if (externalLoadCallback != null) {
                externalLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    public RewardedAdLoadCallback externalLoadCallback;

    public FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            // The adapter is notified before the app's callback, for both clicks and dismissals.
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            if(adapter != null) {
                adapter.onAdClosed();
            }
            // Cleanup waits on blockReasonHandler with an empty event-type array. It then resets
            // state, notifies the app's callback on the main thread, and detaches contentCallback
            // and the ad from the holder.
            blockReasonHandler.awaitPendingEvents(new AdEventType[0], ()
                    -> {
                resetState();
                ClassChecker.runOnMainThread(() -> {
                    if (fullScreenCallback != null) {
                        fullScreenCallback.onAdDismissedFullScreenContent();
                    }
                });
                if (contextRef.get() != null && contextRef.get().getAdMobRewardedAd() != null) {
                    // The ad's callback is cleared before the holder drops the ad, so this ad
                    // sends no further events to contentCallback.
                    contextRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
                }
                if (contextRef.get() != null) {
                    contextRef.get().setRewardedAd(null);
                }
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            // Unlike dismissal, a show failure clears the holder at once and does not notify the
            // adapter.
            if (contextRef.get() != null && contextRef.get().getAdMobRewardedAd() != null) {
                contextRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
            }
            if (contextRef.get() != null) {
                contextRef.get().setRewardedAd(null);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            eventsBridge.markReleased();
            // initRewardMediator and setAdObject both dereference contextRef.get(), so a context
            // must still be held whenever an adapter exists.
            if (adapter != null) {
                initRewardMediator();
                adapter.setAdObject(contextRef.get().getAdMobRewardedAd());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }

        // Builds the reward interceptor from the holder's ad, the adapter's event bus and scope,
        // and adConfig. It needs both a holder and an adapter.
        public final void initRewardMediator() {
            rewardMediator = GoogleRewardInterceptor.Factory.create(new MediationRewardInterceptorParams<>(new WeakReference<>(contextRef.get().getAdMobRewardedAd()),
                    adapter.getEventContext().getEventBus(),
                    adapter.getEventContext().getScope(),
                    adConfig,
                    null));
        }
    };

    public RewardedAdWrapper(@NonNull MediationParams params) {
        super(params);
        initConfig();
        // The listener in params must be a RewardedAdLoadCallback or the cast throws. A null
        // listener is tolerated, because every use checks it.
        externalLoadCallback = (RewardedAdLoadCallback) params.getAdListener();
        initAndLoad();
    }

    @Override
    public void initAd() {
    }

    @Nullable
    @Override
    public Object getAdObject() {
        // The internal loadCallback serves as the ad object, and getAdView returns the same
        // object.
        return loadCallback;
    }

    @Override
    public void pauseAd() {
        // Pausing re-reads adConfig, so an interceptor created afterward uses the current config.
        super.pauseAd();
        initConfig();
    }

    @Nullable
    @Override
    public Object getAdView() {
        return getAdObject();
    }

    public final void initConfig() {
        adConfig = (RewardedAdConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.ADMOB, AdFormat.REWARDED);
    }

    @Override
    public void loadAd() {
        // contentCallback is installed only when a holder, its ad and an adapter all exist;
        // otherwise the ad keeps whatever callback it already has.
        if (contextRef.get() != null && contextRef.get().getAdMobRewardedAd() != null) {
            if (adapter != null) {
                contextRef.get().getAdMobRewardedAd().setFullScreenContentCallback(contentCallback);
            }
        }
    }

    /**
     * The ad unit id field is updated from the ad when one exists; with no ad, the previously
     * stored id goes into the extra data.
     */
    @NonNull
    public MediatorExtraData buildExtraData(AHAdMobRewardedAd contextRef, String adUnitId, Object userData) {
        RewardedAd adObject = contextRef.getAdMobRewardedAd();
        if (adObject != null) {
            this.adUnitId = adObject.getAdUnitId();
        }
        return new MediatorExtraData(AdSdk.ADMOB, adObject, AdFormat.REWARDED, this.adUnitId);
    }

    public final void onRewardedAdLoaded(RewardedAd rewardedAd) {
        // The app is notified before the holder receives the ad. In the holder path, this repeats
        // the set made when the load arrived.
        if(externalLoadCallback != null) {
            externalLoadCallback.onAdLoaded(rewardedAd);
        }
        if (contextRef.get() != null) {
            contextRef.get().setRewardedAd(rewardedAd);
        }
    }

    @Override
    public void releaseResources() {
        // The ad's callback is restored to the one captured at load, so the app keeps receiving
        // full-screen events. This happens only when an adapter exists, the same condition under
        // which loadAd installed contentCallback.
        if (contextRef.get() != null && contextRef.get().getAdMobRewardedAd() != null) {
            if (adapter != null) {
                contextRef.get().getAdMobRewardedAd().setFullScreenContentCallback(fullScreenCallback);
            }
        }
        fullScreenCallback = null;
        // Once these are nulled, getAdObject and getAdView return null.
        loadCallback = null;
        contentCallback = null;
        externalLoadCallback = null;
        super.releaseResources();
    }
}

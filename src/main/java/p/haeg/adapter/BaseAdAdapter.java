/*
 * Base for ad adapters that share one blocked flag, event bus and coroutine scope per instance.
 * The constructor takes the publisher listener, the ad object (held weakly), the format and in-app
 * bidding data from the mediation params. It creates a scope and an event bus on it, then
 * subscribes a listener so that ON_AD_BLOCKED events update the blocked flag. Subclasses supply
 * getAdView, initAd and loadAd, while lifecycle calls forward to the current MediatedAd when one
 * is set. resetState drops only per-ad objects, whereas releaseResources also tears down the bus,
 * scope, listener and reporter.
 */
package p.haeg.adapter;

import kotlinx.coroutines.CoroutineScope;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public abstract class BaseAdAdapter<T> implements AdLifecycle {

    public final AtomicBoolean blocked;
    public WeakReference<T> contextRef;
    public RewardMediatorBase<?, ?> rewardMediator;
    public MediatedAd adapter;
    public AdVerificationReporter eventsBridge;
    public EventBus blockReasonHandler;
    public AHListener ahListener;
    public InAppBidding inAppBidding;
    public String adUnitId;
    public AdObjectHolder adRequest;
    public EventData<?> blockListener;
    public CoroutineScope coroutineScope;
    public final AdFormat adFormat;

    public BaseAdAdapter(@NonNull MediationParams mediationParams) {
        blocked = new AtomicBoolean(false);
        eventsBridge = new AdVerificationReporter();
        ahListener = mediationParams.getPublisherEvents();
        // The generic cast is unchecked, so a wrong ad object type only fails with
        // ClassCastException where contextRef.get() is used as a T.
        contextRef = new WeakReference<>((T) mediationParams.getAdObject());
        adFormat = mediationParams.getAdFormat();
        coroutineScope = DispatcherHolder.INSTANCE.createScope();
        this.blockReasonHandler = new EventBus(coroutineScope);
        this.inAppBidding = mediationParams.getInAppBidding();
        // Must come after blockReasonHandler is created, since the listener is subscribed to it.
        registerBlockListener();
    }

    @Override
    public void pauseAd() {
        if (adapter != null) {
            adapter.show();
        }
    }

    @Override
    public void resumeAd() {
        if (adapter != null) {
            adapter.onAdImpression();
        }
    }

    @Override
    public void startAd() {
        // loadAd runs before the adapter is resumed, so an adapter set up by loadAd is the one
        // resumed.
        loadAd();
        if (adapter != null) {
            adapter.resume();
        }
    }

    @Override
    public void onAdPrepared(@Nullable Object adObject) {
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @NonNull
    @Override
    public AdResult getAdResultStatus() {
        if (adapter != null) { return adapter.getResult(); }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public Object getAdObject() {
        return getAdView();
    }

    public boolean isBlocked() {
        return blocked.get();
    }

    public boolean isPlayerActive() {
        // Active while a reward mediator exists and its reward has not yet been called.
        return rewardMediator != null && !rewardMediator.isRewardCalled();
    }

    public void pausePlayer(Object adObject) {
        if (rewardMediator != null) {
            rewardMediator.finishReward();
        }
    }

    /**
     * The flag is set only when hasNonForceCloseReason returns false for the given reasons. The
     * Unit return lets the method serve as the Kotlin callback in registerBlockListener.
     */
    public final Unit onAdBlocked(@Nullable AdBlockReason[] reasons) {
        if (!BlockReasonChecker.INSTANCE.hasNonForceCloseReason(reasons)) {
            blocked.set(true);
        }
        return Unit.INSTANCE;
    }

    /**
     * Returns true when there is no ad request, after reporting the ad as not verified with
     * AD_NETWORK_NOT_SUPPORTED and AdSdk.NONE. A false result means the caller can go on.
     */
    public boolean handleNoAdNetwork(@Nullable AdObjectHolder adRequest, @NonNull AdFormat adFormat) {
        if (adRequest == null) {
            eventsBridge.reportNotVerified(
                    contextRef.get(),
                    adFormat,
                    AdSdk.NONE,
                    adUnitId,
                    DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                    null,
                    ahListener
            );
            return true;
        }
        return false;
    }

    /**
     * Clears per-ad state but keeps the bus, scope and subscription, so the same adapter can load
     * another ad.
     */
    public void resetState() {
        blocked.set(false);
        if (adapter != null) {
            adapter.releaseResources();
            adapter = null;
        }
        if (eventsBridge != null) {
            eventsBridge.restartState();
        }
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
        if (rewardMediator != null) {
            rewardMediator.finishReward();
            rewardMediator = null;
        }
    }

    @Nullable
    public abstract Object getAdView();

    public abstract void initAd();

    public abstract void loadAd();

    public final void registerBlockListener() {
        // The payload is cast to AdBlockReason[], so an ON_AD_BLOCKED event posted with another
        // type throws ClassCastException in the listener.
        blockListener = new EventData<>(AdEventType.ON_AD_BLOCKED, genericEventData -> onAdBlocked((AdBlockReason[]) genericEventData));
        blockReasonHandler.subscribe(blockListener);
    }

    public void initAndLoad() {
        initAd();
        loadAd();
    }

    @Override
    public AdResult getVerificationResult() {
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @NonNull
    public AdNetworkParams createAdSession(@NonNull Object adObject, @NonNull MediatorExtraData extraData, @NonNull String adId) {
        // Every session shares this adapter's reporter and bus, so block events raised by the
        // network side reach blockListener.
        AdNetworkParams params = new AdNetworkParams(eventsBridge, extraData, adObject, blockReasonHandler, ahListener, null, inAppBidding);
        params.setAdId(adId);
        return params;
    }

    @Override
    public void releaseResources() {
        // resetState runs first, while eventsBridge and the other fields it uses are still
        // non-null. The listener is unsubscribed before the bus reference is dropped.
        resetState();
        ahListener = null;
        if (contextRef != null) {
            contextRef.clear();
        }
        inAppBidding = null;
        if (blockReasonHandler != null) {
            blockReasonHandler.unsubscribe(blockListener);
            blockReasonHandler.clearListeners();
        }
        blockReasonHandler = null;
        blockListener = null;
        DispatcherHolder.INSTANCE.cancelScope(coroutineScope);
        coroutineScope = null;
        eventsBridge = null;
    }
}

/*
 * Base for per-ad controllers that keeps a weak reference to the ad object, a coroutine scope with
 * an event bus on it, and the mediated adapter and verification listener for the current ad.
 * Display and close calls are posted to the event bus as events. verifyAd starts a verification
 * round by releasing the previous adapter and handle, keeping the new listener and, for enabled
 * networks, asking that listener to begin. startVerification then attaches the quality listener.
 * releaseResources tears down the adapter, clears the ad reference and cancels the scope last.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.configuration.model.AdapterStatus;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

public abstract class BaseAdController<T> implements AdVerifier {

    /**
     * Owned by this controller: created in the constructor, shared with the event bus, and
     * cancelled in releaseResources.
     */
    private final CoroutineScope coroutineScope;
    public final EventBus eventDispatcher;
    public MediatedAd adapter;
    public WeakReference<T> adRef;
    public AdObjectHolder adHandle;
    public AdFormat adFormat;
    public AdVerificationListener qualityListenerRef;
    public AdVerificationReporter interactionTracker;

    @Override
    public void startAd() {
        if (adapter != null) {
            adapter.resume();
        }
    }

    @Override
    public Object getAdObject() {
        return null;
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

    @NonNull
    @Override
    public AdResult getAdResultStatus() {
        if (adapter != null) {
            return adapter.getResult();
        }
        // Without an adapter the status is UNKNOWN rather than null.
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @NonNull
    public AdNetworkParams createAdapter(@NonNull Object adNetworkRefObject, @NonNull MediatorExtraData mediatorExtraData, AdVerificationListener listener) {
        // Bundles the tracker, event bus and given listener with the ad network object; two of the
        // slots are passed as null.
        return new AdNetworkParams(interactionTracker, mediatorExtraData, adNetworkRefObject, eventDispatcher, null, listener, null);
    }

    @Override
    public String getAdUnitId() {
        return null;
    }

    @Override
    public void releaseResources() {
        releaseAdapter();
        if (qualityListenerRef != null) {
            qualityListenerRef.onRelease();
        }
        adRef.clear();
        // Scope cancellation comes last, after the adapter, handle and ad reference are released.
        DispatcherHolder.INSTANCE.cancelScope(coroutineScope);
    }

    @Override
    public void onAdPrepared(@Nullable Object parameter) {
        // Override if needed
    }

    public BaseAdController(@NonNull MediationParams adParams) {
        // The cast to T is unchecked, so a mismatched type only fails where the reference is read
        // as T.
        this.adRef = new WeakReference<>((T) adParams.getAdObject());
        this.adFormat = adParams.getAdFormat();
        this.interactionTracker = new AdVerificationReporter();
        // The scope must exist before the event bus, which is built on it.
        this.coroutineScope = DispatcherHolder.INSTANCE.createScope();
        this.eventDispatcher = new EventBus(coroutineScope);
    }


    @Override
    public void unregisterAd(@NonNull Object visibleObject, @NonNull AdFormat adFormat) {
        eventDispatcher.post(AdEventType.ON_AD_CLOSED, visibleObject);
    }

    @Override
    public void registerAd(@NonNull Object visibleObject, @NonNull AdFormat adFormat) {
        eventDispatcher.post(AdEventType.ON_AD_DISPLAYED, visibleObject);
    }


    @Override
    public AdResult getVerificationResult() {
        return new AdResult(AdStateResult.UNKNOWN);
    }

    public void releaseAdapter() {
        if (qualityListenerRef != null) {
            qualityListenerRef.onRelease();
        }
        if (adapter != null) {
            adapter.releaseResources();
            adapter = null;
        }
        if (adHandle != null) {
            adHandle.release();
            adHandle = null;
        }
    }

    @Override
    public VerificationStatus verifyAd(@NonNull Object adFormatObject, @Nullable String unitId, @NonNull AdSdk adSdk, @Nullable String networkName, @Nullable String metadata, @Nullable String displayedImpression, @Nullable String creativeId, @Nullable Map<String, Object> extras, @Nullable AdVerificationListener listener) {
        // Releasing first drops any adapter and handle from an earlier round and notifies the
        // earlier listener before the new one replaces it.
        releaseAdapter();
        qualityListenerRef = listener;
        // The listener is stored even for disabled networks, but only enabled networks trigger
        // onVerifyRequested; every path returns DO_NOT_WAIT.
        if (listener != null && AdapterManager.getInstance().isNetworkEnabled(adSdk)) {
            qualityListenerRef.onVerifyRequested(adFormatObject, adFormat, adSdk.getId(), adSdk.getName());
        }
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void startVerification(@NonNull Object visibleObject, @Nullable String metadata, @NonNull AdSdk sdk, @Nullable String templateName, @Nullable String adUnitId, @Nullable String description, @Nullable String creativeId, @Nullable Map<String, Object> extras, @Nullable AdQualityListener listener) {
        // Marks the tracker released before attaching; if verifyAd stored no listener, nothing is
        // attached.
        interactionTracker.markReleased();
        if (qualityListenerRef != null) {
            qualityListenerRef.attachQualityListener(visibleObject, listener);
        }
    }

    @Nullable
    public DirectMediationAdNotVerifyReason getVerificationReason(AdSdk adSdk) {
        // Checked in order, so an unsupported network reports AD_NETWORK_NOT_SUPPORTED even if its
        // adapter version also mismatches; null means there is no reason to skip verification.
        if (!AdapterManager.getInstance().isNetworkEnabled(adSdk)) {
            return DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED;
        } else if (AdapterVersionManager.INSTANCE.getStatus(adSdk) == AdapterStatus.VERSION_MISMATCH) {
            return DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH;
        } else {
            return null;
        }
    }
}

/*
 * Binds a network ad to a blocking flow and a tracking helper, and turns their callbacks into
 * event-bus posts and incident reports. The constructor builds both helpers and, for full-screen
 * formats, subscribes a duration timer. A subclass then calls initAd, which binds the ad through
 * onAdDataBound (where adAdapter gets set) and then starts tracking, which also binds the blocking
 * flow to that adapter and tracker. Methods that read adAdapter, such as getAdSdk and the listener
 * callbacks, need initAd to have run first. releaseResources releases each helper and clears
 * adAdapter, trackingHelper and the timer.
 */
package p.haeg.adapter;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

public abstract class AdWrapperBase extends BaseAdNetworkHandler {

    /**
     * Read from the feature chain in the constructor; it decides whether setupFullscreenTimer
     * subscribes anything.
     */
    public final AdFormat adFormat;
    /**
     * Assigned by the subclass in onAdDataBound and nulled by releaseResources; several methods
     * below dereference it without a null check, so it must be bound before they run.
     */
    public AdWrapper2 adAdapter;

    public final JsWrapperFlow blockingHelper;
    /**
     * Not final because releaseResources sets it to null, which is why stopTracking checks it
     * first.
     */
    public TrackingHelper trackingHelper;

    /**
     * Non-null only for full-screen formats, from setupFullscreenTimer until releaseResources.
     */
    public EventData<Long> fullscreenTimer;


    /**
     * Handed to the blocking flow in the constructor. Field initializers run right after super()
     * returns, so this listener already exists when the constructor body passes it on.
     */
    public final BlockEventListener blockEventListener = new BlockEventListener() {

        @Override
        public void onAdBlocked(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<AdBlockReason> blockReasonSet) {
            // onPrepare runs before the blocked event is posted. The set becomes an array so the
            // event payload has the same shape as the one onFullscreenTimeout posts. The same
            // reasons are then reported as an incident, with an empty set of multiple verifiers.
            onPrepare();
            getEventBus().post(AdEventType.ON_AD_BLOCKED, blockReasonSet.toArray(new AdBlockReason[blockReasonSet.size()]));
            onAdIncident(webViewRef, blockReasonSet, new HashSet<AdBlockReason>());
        }

        @Override
        public void onAdIncident(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<AdBlockReason> blockReasonSet, @NonNull Set<AdBlockReason> multipleAdVerifiers) {
            // The WebView may already be collected, in which case formatPayload receives null, as
            // it does in onFullscreenTimeout.
            getNetworkParams().getEventsBridge().reportIncident(
                    getNetworkParams().getMediatorExtraData().getAdObject(),
                    adFormat,
                    adAdapter.getSdk(),
                    adAdapter.formatPayload(webViewRef.get()),
                    adAdapter.getAdUnitId(),
                    getNetworkParams().getListener(),
                    getNetworkParams().getVerificationListener(),
                    blockReasonSet,
                    multipleAdVerifiers
            );
        }

        @Override
        public void onInit() {
            // Forwards to the outer wrapper so a subclass override of onInit takes effect.
            AdWrapperBase.this.onInit();
        }

        @Override
        public void onAdTypeExtracted() {
            // Enqueue AdTask to check if urls are considered a verified resource
            AdTaskQueue.getInstance().submit(new BackgroundTask<>(() -> checkVerified()));
            // Posted as soon as the check is queued, so subscribers can see this event before
            // checkVerified has finished on the background queue.
            getEventBus().post(AdEventType.ON_AD_TYPE_EXTRACTED, adAdapter.getAdType());
        }

        private void checkVerified() {
            // The verified report is sent only when validateUrls returns false, that is, when the
            // adapter is not ready or the blocking flow's URL check returns false.
            if (!validateUrls(HtmlUtils.extractUrls(adAdapter.getPlacement(), AdapterManager.getInstance().getSplPattern()))) {
                getNetworkParams().getEventsBridge().reportVerified(
                        getNetworkParams().getMediatorExtraData().getAdObject(),
                        adFormat,
                        adAdapter.getSdk(),
                        adAdapter.getAdUnitId(),
                        getNetworkParams().getVerificationListener(),
                        getNetworkParams().getListener()
                );
            }
        }
    };

    /**
     * Same as the four-argument constructor with initTracking set to true.
     */
    public AdWrapperBase(@NonNull AdNetworkParams adNetworkParams,
                         @NonNull AdFeatureChain adFeatureChain,
                         boolean initBlocking) {
        this(adNetworkParams, adFeatureChain, initBlocking, true);
    }

    public void initAd(
            Object adObject,
            @NonNull MediatorExtraData mediatorExtraData,
            @Nullable AdHtmlType adHtmlType,
            final AdDataListener adDataListener
    ) {
        // Binding must come first: startTracking hands adAdapter to both helpers, so reversing the
        // two calls would pass them an unset adapter.
        onAdDataBound(adObject, mediatorExtraData);
        startTracking(mediatorExtraData.getAdId(), adHtmlType, adDataListener);
    }

    public AdWrapperBase(@NonNull AdNetworkParams adNetworkParams,
                         @NonNull AdFeatureChain adFeatureChain,
                         boolean initBlocking,
                         boolean initTracking) {
        super(adNetworkParams, adFeatureChain);

        // Assigned before setupFullscreenTimer, which reads it.
        adFormat = adFeatureChain.getParams().getAdFormat();
        setupFullscreenTimer();
        this.blockingHelper = new JsWrapperFlow(
                blockEventListener,
                adFormat,
                adNetworkParams.getMediatorExtraData().getAdObject(),
                null, initBlocking);

        // The tracker is told only whether a verification listener exists, not the listener
        // itself.
        this.trackingHelper = new TrackingHelper(
                adFormat,
                adNetworkParams.getMediatorExtraData().getAdObject(),
                getEventBus(),
                adNetworkParams.getVerificationListener() != null,
                getFeatures().getParams().getCoroutineScope(),
                initTracking
        );
    }

    public final void startTracking(@NonNull String adId, @Nullable AdHtmlType adHtmlType, final AdDataListener adDataListener) {
        // The tracker starts before the blocking flow is bound, because bind takes the tracker.
        trackingHelper.track(adId, adAdapter, adHtmlType, adDataListener);
        blockingHelper.bind(adAdapter, trackingHelper);
    }

    public void startBlocking() {
        blockingHelper.start();
    }

    public void stopTracking() {
        if (trackingHelper != null) {
            trackingHelper.stop();
        }
    }

    @Override
    public void onAdLoaded(Object ref) {
        // The wrapper reads its ad's data once the ad has loaded.
        super.onAdLoaded(ref);
        // Guards calls that arrive before initAd or after releaseResources.
        if (adAdapter != null) {
            adAdapter.onAdLoaded(ref);
        }
    }

    @Override
    public AdResult getResult() {
        return blockingHelper.getResult();
    }

    @Override
    public void show() {
    }

    @Override
    public void resume() {
    }

    @Override
    public AdSdk getAdSdk() {
        return adAdapter.getSdk();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Always DO_NOT_WAIT for this wrapper.
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onStop() {
        blockingHelper.stop();
    }

    public boolean validateUrls(@NonNull Set<String> urls) {
        // The && short-circuits, so the blocking flow's URL check is skipped while the adapter is
        // not ready.
        return adAdapter.isReady() && blockingHelper.checkUrls(urls);
    }

    public boolean validateWebView(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<String> urls) {
        return adAdapter.isReady() && blockingHelper.checkWebView(webViewRef, urls);
    }

    public final void setupFullscreenTimer() {
        if (adFormat.isFullScreenFormat()) {
            // The bus delivers an untyped value, which is cast to Long as the elapsed duration.
            fullscreenTimer = new EventData<>(AdEventType.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, value -> onFullscreenTimeout((Long) value));
            getEventBus().subscribe(fullscreenTimer);
        }
    }

    /**
     * Runs when a full-screen ad exceeds its duration limit. It posts a block with the single
     * reason APP_EXPERIENCE_FORCE_CLOSE_AD, reports it as an incident with no WebView payload,
     * then stops the flow. It returns Unit because it is called from a Kotlin-style lambda.
     */
    public Unit onFullscreenTimeout(Long duration) {
        getEventBus().post(AdEventType.ON_AD_BLOCKED, new AdBlockReason[]{
                AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD
        });
        Set<AdBlockReason> blockReasons = new HashSet<>();
        blockReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);

        getNetworkParams().getEventsBridge().reportIncident(
                getNetworkParams().getMediatorExtraData().getAdObject(),
                adFormat,
                adAdapter.getSdk(),
                adAdapter.formatPayload(null),
                adAdapter.getAdUnitId(),
                getNetworkParams().getListener(),
                getNetworkParams().getVerificationListener(),
                blockReasons,
                new HashSet<>()
        );
        // The flow is stopped before it is told the duration, so no further checks run after the
        // timeout.
        blockingHelper.stop();
        blockingHelper.onDurationExceeded(duration);
        return Unit.INSTANCE;
    }

    @Override
    public void releaseResources() {
        if (blockingHelper != null) {
            blockingHelper.release();
        }
        if (trackingHelper != null) {
            trackingHelper.releaseResources();
            trackingHelper = null;
        }
        if (adAdapter != null) {
            adAdapter.releaseResources();
            adAdapter = null;
        }
        // The timer is unsubscribed before the field is cleared; for formats that are not full
        // screen it was never set.
        getEventBus().unsubscribe(fullscreenTimer);
        fullscreenTimer = null;

        // The superclass releases last, after this wrapper's helpers and adapter.
        super.releaseResources();
    }

    /**
     * Must set adAdapter; initAd calls it before tracking starts.
     */
    public abstract void onAdDataBound(Object adData, MediatorExtraData data);
}

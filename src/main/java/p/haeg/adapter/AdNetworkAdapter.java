/*
 * Abstract base that verifies one network's ad. Subclasses locate the ad and its JSON through
 * attachListener, findAd, prepareAd and extractJson. This class runs the URLs in that JSON through
 * a RuleEvaluator and records the outcome in the shared adResult as verified, blocked or reported,
 * then sends bus events and bridge reports. The JsWrapperFlow tracker reports its own findings
 * through blockListener, and getResult merges both results. bindAd must run before show, resume,
 * onAdLoaded or setAdObject, because it creates verifier. createSession dereferences adapter, so
 * adapter must already be set when bindAd runs.
 */
package p.haeg.adapter;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;

/**
 * Abstract base class for network-specific ad verification.
 *
 * <p>Subclasses are required to implement the abstract methods according to their network-specific implementation.
 */
public abstract class AdNetworkAdapter extends BaseAdNetworkHandler {

    /**
     * Null until createVerifier runs, so any method that uses it needs bindAd first.
     */
    public AdPresenter verifier;
    /**
     * Supplies the SDK, ad unit, placement, readiness and payload used by sessions and reports. It
     * must be non-null before createVerifier.
     */
    public AdController adapter;
    /**
     * Set to null by releaseResources, so no verification may run after release.
     */
    public RuleEvaluator viewabilityChecker;
    public AdFormat adFormat;

    public final JsWrapperFlow verificationTracker;

    /**
     * Kept as a field so releaseResources can unsubscribe the same instance it subscribed.
     */
    public EventData<Long> displayTimesUp;

    /**
     * When true, a block goes through verifier.handleBlock instead of blocking the tracker's
     * WebView, and onAdLoaded refreshes the verifier first.
     */
    public boolean forceSendBlock = false;


    /**
     * Callbacks from the tracker. onAdBlocked posts ON_AD_BLOCKED and reports the block with an
     * empty report set. onAdIncident reports both sets without posting an event.
     */
    public final BlockEventListener blockListener = new BlockEventListener() {

        @Override
        public void onInit() {
            AdNetworkAdapter.this.onInit();
        }

        @Override
        public void onAdTypeExtracted() {
            getEventBus().post(AdEventType.ON_AD_TYPE_EXTRACTED, getAdType());
        }

        @Override
        public void onAdBlocked(@NonNull WeakReference<WebView> wvRef, @NonNull Set<AdBlockReason> adBlockReasons) {
            onPrepare();
            getEventBus().post(AdEventType.ON_AD_BLOCKED, adBlockReasons.toArray(new AdBlockReason[adBlockReasons.size()]));
            notifyBlock(AdNetworkAdapter.this, wvRef.get(), adBlockReasons, new HashSet<>());
        }

        @Override
        public void onAdIncident(@NonNull WeakReference<WebView> wvRef, @NonNull Set<AdBlockReason> blocks, @NonNull Set<AdBlockReason> reports) {
            notifyBlock(AdNetworkAdapter.this, wvRef.get(), blocks, reports);
        }
    };

    public AdResult adResult;

    @Override
    public AdResult getResult() {
        // Combines this adapter's own verdict with the tracker's verdict, so neither result is
        // lost.
        return adResult.merge(verificationTracker.getResult());
    }

    /**
     * Constructs the ad verification instance and initializes verification-related components.
     */
    public AdNetworkAdapter(@NonNull AdNetworkParams params, @NonNull AdFeatureChain spec) {
        super(params, spec);
        // Runs right after super, because it needs the event bus from the base class.
        initTimer();
        adFormat = spec.getParams().getAdFormat();
        viewabilityChecker = new RuleEvaluator();
        // blockListener is a field initializer, which Java runs after super() and before this
        // body, so it is already non-null here.
        verificationTracker = new JsWrapperFlow(blockListener, adFormat, params.getMediatorExtraData().getAdObject(), viewabilityChecker, false);
        adResult = new AdResult(AdStateResult.UNKNOWN);

    }

    /**
     * Attaches the subclass listener first, then builds and initializes the verifier for the ad
     * unit.
     */
    public void bindAd(Object adView, @NonNull MediatorExtraData mediatorExtraData, AdDataListener adDataListener) {
        attachListener(adView, mediatorExtraData);
        createVerifier(mediatorExtraData.getAdUnitId(), adDataListener);

    }

    public final void createVerifier(@NonNull String adUnitId, AdDataListener adDataListener) {
        AdContext adContext = createSession(adUnitId);
        verifier = new AdPresenter(
                adContext,
                adapter,
                adDataListener,
                this.adFormat,
                getNetworkParams().getMediatorExtraData().getAdObject(),
                getEventBus(),
                getNetworkParams().getVerificationListener() != null,
                this.getFeatures().hasActiveFeature()
        );
        // adapter.getAdTypeKey() is read here, so the ad type must already be resolvable at bind
        // time.
        verifier.initialize(adUnitId, adapter, adapter.getAdTypeKey(), adDataListener);
        // The tracker is attached only after verifier.initialize, so it never sees an unconfigured
        // presenter.
        verificationTracker.bind(adapter, null);
    }

    /**
     * Creates an ad session object with the provided ad unit ID and other session details.
     *
     * @param adUnitId The ad unit ID.
     * @return A configured {@link AdContext} object.
     */
    public final @NonNull AdContext createSession(@NonNull String adUnitId) {
        AdContext adContext = new AdContext(adUnitId, adapter.getSdk());
        adContext.setAdFormat(this.adFormat);
        // NATIVE is the fallback format the session keeps alongside the real format.
        adContext.setDefaultFormat(AdFormat.NATIVE);
        adContext.setPlacementId(adapter.getPlacement());
        adContext.setTag(adapter.getAdTag());
        return adContext;
    }


    public final void verifyAdObject(@Nullable Object ad, Object preparedAd) {
        // extractJson may return null; both the verifier and the rule check receive that null.
        JSONObject adJson = extractJson(preparedAd);
        verifier.onAdResponse(ad, adJson);
        checkBlockReasons(ad, adJson);
    }

    public final void checkBlockReasons(Object ad, JSONObject adJson) {
        // If the adapter is not ready, the check ends with no state change and no report.
        if (!adapter.isReady()) return;
        try {
            Set<BlockListMatch> reasons = viewabilityChecker.evaluate(ClassChecker.extractUrls(adJson));
            // No matching rule means the ad is verified, and the method returns before any
            // incident report is sent.
            if (reasons.isEmpty()) {
                adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                getNetworkParams().getEventsBridge().reportVerified(getNetworkParams().getMediatorExtraData().getAdObject(), adFormat, adapter.getSdk(), adapter.getAdUnitId(), getNetworkParams().getVerificationListener(), getNetworkParams().getListener());
                return;
            }
            Set<AdBlockReason> blockReasons = new HashSet<>();
            Set<AdBlockReason> reportReasons = new HashSet<>();
            // Only BLOCK_AND_SEND and REPORT_AND_SEND matches are collected; any other status is
            // ignored. Example: one block match and one report match give one reason in each set,
            // so the blocked path runs and REPORTED is then applied.
            for (BlockListMatch match : reasons) {
                switch (match.resolveStatus(false)) {
                    case BLOCK_AND_SEND:
                        blockReasons.add(match.getBlockReason());
                        // The fourth argument is true for a block match and false for a report
                        // match.
                        verifier.loadAd(ad, adJson, match, true, false);
                        break;
                    case REPORT_AND_SEND:
                        reportReasons.add(match.getBlockReason());
                        verifier.loadAd(ad, adJson, match, false, false);
                        break;

                }
            }

            adResult.blockReasons.addAll(blockReasons);
            adResult.reportReasons.addAll(reportReasons);

            // Report-only matches still count as verified. If every match had an ignored status,
            // both sets are empty, the ad is verified, and an incident report with two empty sets
            // is still sent.
            if (blockReasons.isEmpty()) {
                adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                getNetworkParams().getEventsBridge().reportVerified(getNetworkParams().getMediatorExtraData().getAdObject(), adFormat, adapter.getSdk(), adapter.getAdUnitId(), getNetworkParams().getVerificationListener(), getNetworkParams().getListener());
            } else {
                onInit();
                adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                // Stops the ad, blocks it through the verifier, stops the tracker, and only then
                // announces the block on the bus.
                adapter.stopAd();
                if (this.forceSendBlock)
                    verifier.handleBlock();
                else
                    verifier.blockWebView(new WeakReference<>(verificationTracker.getWebView()));
                verificationTracker.stop();
                onPrepare();
                getEventBus().post(AdEventType.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
            }
            if (!reportReasons.isEmpty())
                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
            reportBlockReasons(ad, blockReasons, reportReasons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void reportBlockReasons(@NonNull Object ad, @NonNull Set<AdBlockReason> blocks, @NonNull Set<AdBlockReason> reports) {
        getNetworkParams().getEventsBridge().reportIncident(getNetworkParams().getMediatorExtraData().getAdObject(), adFormat, adapter.getSdk(), adapter.getAdUnitId(), adapter.formatPayload(ad), getNetworkParams().getListener(), getNetworkParams().getVerificationListener(), blocks, reports);
    }


    /**
     * Static entry used by the anonymous listener to reach this instance's reporting.
     */
    public static void notifyBlock(AdNetworkAdapter instance, Object ad, Set<AdBlockReason> adBlockReasons, Set<AdBlockReason> reportBlockReasons) {
        instance.reportBlockReasons(ad, adBlockReasons, reportBlockReasons);
    }

    /** True when every one of the named classes is present in the app. */
    public final boolean hasRequiredClasses(@NonNull List<String> classNames) {
        // An empty list returns true.
        for (String className : classNames) {
            if (!ClassChecker.isClassAvailable(className)) return false;
        }
        return true;
    }

    public abstract void attachListener(Object adView, MediatorExtraData mediationData);

    @Nullable
    public abstract Object findAd(@Nullable Object adObject, @Nullable String methodName);

    @Nullable
    public abstract JSONObject extractJson(@NonNull Object ad);

    @Nullable
    public abstract Object prepareAd(@Nullable Object adObject);

    @Override
    public AdSdk getAdSdk() {
        return adapter.getSdk();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    public AdType getAdType() {
        return adapter.getAdType();
    }

    /**
     * Sets the ad object for verification and triggers verification.
     *
     * @param ad The ad object.
     */
    @Override
    public void setAdObject(@Nullable Object ad) {
        super.setAdObject(ad);
        Activity passedActivity;
        // An ad that is itself an Activity is used as the display host. Otherwise the current
        // activity is used.
        if (ad instanceof Activity) {
            passedActivity = (Activity) ad;
        } else {
            passedActivity = ActivityHolder.getCurrentActivity();
        }
        adapter.showAd(passedActivity);
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, passedActivity);
        Object preparedAd = prepareAd(ad);
        // The adapter receives the prepared ad even when it is null, but verification only runs on
        // a non-null prepared ad.
        adapter.onAdLoaded(preparedAd);
        if (preparedAd != null)
            verifyAdObject(ad, preparedAd);

    }

    @Override
    public void onStop() {
    }

    @Override
    public void show() {
        verifier.show();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void resume() {
        // Resuming re-runs the verifier's show step.
        verifier.show();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        if (this.forceSendBlock)
            verifier.refresh();
        // The tracker starts before the ad is looked up, so its callbacks can fire during
        // verification.
        verificationTracker.start();
        // The null method name leaves the subclass to find the ad without a named accessor.
        Object adView = findAd(ad, null);
        adapter.onAdLoaded(adView);
        if (adView != null)
            verifyAdObject(ad, adView);
    }

    /**
     * Called from the bus when a fullscreen ad exceeds its time limit. It posts a force-close
     * block, reports it with a null-ad payload and stops the tracker. It returns Unit for the
     * Kotlin callback.
     */
    public Unit onDurationExceeded(Long time) {
        getEventBus().post(AdEventType.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        verifier.onTimeout(time);
        Set<AdBlockReason> reasons = new HashSet<>();
        reasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        getNetworkParams().getEventsBridge().reportIncident(getNetworkParams().getMediatorExtraData().getAdObject(), adFormat, adapter.getSdk(), adapter.getAdUnitId(), adapter.formatPayload(null), getNetworkParams().getListener(), getNetworkParams().getVerificationListener(), reasons, new HashSet<>());
        verificationTracker.stop();
        return Unit.INSTANCE;
    }

    public final void initTimer() {
        // The bus delivers the duration untyped, so it is cast to Long here.
        displayTimesUp = new EventData<>(AdEventType.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, (duration) -> this.onDurationExceeded((Long) duration));
        getEventBus().subscribe(displayTimesUp);
    }

    @Override
    public void releaseResources() {
        // Releases verifier, adapter and tracker, then the result, and unsubscribes the timer.
        // super.releaseResources runs last, so base-class state stays available during teardown.
        verifier.releaseResources();
        adapter.releaseResources();
        verificationTracker.release();
        if (viewabilityChecker != null) {
            viewabilityChecker = null;
        }
        adResult.releaseResources();
        getEventBus().unsubscribe(displayTimesUp);
        displayTimesUp = null;
        super.releaseResources();
    }
}

/*
 * Runs one verification pass over a loaded ad. startAd calls getVerificationResult, which runs
 * fetchAdData to prepare the ad, build an AdPresenter and produce a JSON parameter object. It then
 * runs processResponse, which checks URLs from the wrapper view and strings from those parameters
 * against block rules, reports a verified or incident event, and merges the outcome into the
 * shared adResult. Subclasses supply prepareAd and buildEventData. The public fields adController,
 * dataParser and adWrapper are not assigned in the constructor, yet the pass uses them without
 * null checks, so they must be set first. releaseResources runs after each pass and nulls most
 * fields.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdLoaderBase<T> implements AdLifecycle {

    public final AdVerificationReporter eventReporter;
    public final EventBus adSettings;
    public final AdFormat adFormat;
    public AdPresenter<T> adPresenter;
    public AdController adController;
    public AdDataConverter dataParser;
    /**
     * Reset to UNKNOWN at the start of each getVerificationResult and merged with each
     * processResponse outcome; getAdResultStatus returns this object.
     */
    public AdResult adResult;
    public AdDataListener loaderConfig;
    /**
     * Optional; AdPresenter receives only whether it is present, and releaseResources calls
     * onRelease on it before nulling it.
     */
    public AdVerificationListener adSessionTracker;
    public RuleEvaluator ruleEvaluator;
    public AdObjectHolder adWrapper;
    public String placementId;
    public AHListener listener;
    /**
     * The cast is unchecked because T is erased, so a mismatched object is only detected where
     * code uses it as T.
     */
    public T adObject;
    public InAppBidding inAppBidding;

    public AdLoaderBase(@NonNull MediationParams params, @Nullable AdDataListener loaderConfig) {
        this.adFormat = params.getAdFormat();
        this.adObject = (T) params.getAdObject();
        this.eventReporter = new AdVerificationReporter();
        this.listener = params.getPublisherEvents();
        this.ruleEvaluator = new RuleEvaluator();
        this.adResult = new AdResult(AdStateResult.UNKNOWN);
        this.loaderConfig = loaderConfig;
        this.inAppBidding = params.getInAppBidding();
        this.placementId = params.getMediationUnitId();
        // Each loader gets its own EventBus on a fresh scope, which is handed to AdPresenter and
        // AdNetworkParams so they share one bus.
        this.adSettings = new EventBus(DispatcherHolder.INSTANCE.createScope());
    }

    public abstract AdContext buildEventData(@NonNull T adObject, @Nullable JSONObject adParameters);

    public abstract void prepareAd(@NonNull T adObject);

    @Override
    @NonNull
    public AdResult getAdResultStatus() {
        return adResult;
    }

    @Override
    public void pauseAd() {
        if (adPresenter != null) {
            adPresenter.pause();
        }
    }

    public void destroy() {
        // Unlike pauseAd, this call has no null check, so destroy requires adController to be set.
        adController.stopAd();
        if (adPresenter != null) {
            adPresenter.releaseResources();
        }
    }

    @Override
    public void startAd() {
        getVerificationResult();
    }

    @Override
    public void resumeAd() {
    }

    @Override
    public AdResult getVerificationResult() {
        // The field is reset before the pass while the local holds this pass's outcome; if
        // fetchAdData or processResponse throws, the exception is swallowed and the local stays
        // UNKNOWN.
        adResult = new AdResult(AdStateResult.UNKNOWN);
        AdResult adResult = new AdResult(AdStateResult.UNKNOWN);
        try {
            JSONObject response = fetchAdData();
            adResult = processResponse(response);
        } catch (Exception e) {
        }
        // Runs whether the pass succeeded or failed, so every call ends with the loader's objects
        // released.
        releaseResources();
        return adResult;
    }

    @Override
    public void onAdPrepared(@Nullable Object event) {
    }

    public final AdResult processResponse(JSONObject response) throws JSONException {
        AdResult adResult = new AdResult(AdStateResult.UNKNOWN);
        // URLs are pulled from the JSON form of the wrapper's ad view and evaluated, then matches
        // found in the response parameters are added to the same set.
        JSONObject wrapperData = dataParser.toJson(adWrapper.getOrCreateAdView());
        Set<BlockListMatch> blockListMatches = ruleEvaluator.evaluate(ClassChecker.extractUrls(wrapperData));
        // ruleEvaluator.evaluate returns a mutable set here, because the parameter matches are added
        // straight into it.
        blockListMatches.addAll(parseBlockRules(adObject, response));

        if (blockListMatches.isEmpty()) {
            adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
            this.adResult.merge(adResult);
            eventReporter.reportVerified(this.adObject, AdFormat.NATIVE, adController.getSdk(), placementId, adSessionTracker, listener);
            return adResult;
        }

        Set<AdBlockReason> blockReasons = new HashSet<>();
        Set<AdBlockReason> incidentReasons = new HashSet<>();
        // Each match can raise the result state through changeAdStateIfNeeded and records its
        // reason; resolveStatus(false) decides whether the presenter loads the ad as blocked (flag
        // true) or report-only (flag false), and any other status affects only the result.
        for (BlockListMatch match : blockListMatches) {
            adResult.changeAdStateIfNeeded(match.getStateResult());
            adResult.blockReasons.add(match.getBlockReason());
            switch (match.resolveStatus(false)) {
                case BLOCK_AND_SEND:
                    blockReasons.add(match.getBlockReason());
                    adPresenter.loadAd(adObject, response, match, true, false);
                    break;
                case REPORT_AND_SEND:
                    incidentReasons.add(match.getBlockReason());
                    adPresenter.loadAd(adObject, response, match, false, false);
                    break;
                default:
                    break;
            }
        }

        // When every match was report-only, a verified event is sent as well as the incident
        // report below.
        if (blockReasons.isEmpty()) {
            eventReporter.reportVerified(adObject, AdFormat.NATIVE, adController.getSdk(), placementId, adSessionTracker, listener);
        }

        // Sent for every non-empty match set, carrying both the block and the report-only reason
        // sets; either set may be empty.
        eventReporter.reportIncident(adObject, adFormat, adController.getSdk(), adController.formatPayload(adObject), adController.getAdUnitId(), listener, null, blockReasons, incidentReasons);
        this.adResult.merge(adResult);
        return adResult;
    }

    @NonNull
    public JSONObject fetchAdData() {
        // Order matters: prepareAd and onAdLoaded run first so getAdInfo and toJsonWithData see
        // the loaded ad; only then is a new presenter built, replacing any earlier one, and it is
        // initialized before it receives the response.
        prepareAd(adObject);
        adController.onAdLoaded(adObject);
        JSONObject adParameters = dataParser.toJsonWithData(adObject, adController.getAdInfo());
        adPresenter = new AdPresenter<>(buildAdEvent(adObject, adParameters), adController, loaderConfig, adFormat, adObject, adSettings, adSessionTracker != null, false);
        adPresenter.initialize(placementId, adController, adController.getAdTypeKey(), loaderConfig);
        adPresenter.onAdResponse(adObject, adParameters);
        return adParameters;
    }

    @NonNull
    public final Set<BlockListMatch> parseBlockRules(@NonNull T adObject, @Nullable JSONObject adParameters) {
        // A null parameter object, or any RuntimeException from extraction or evaluation, yields
        // an empty mutable HashSet, so processResponse can always call addAll with the result.
        if (adParameters == null) {
            return new HashSet<>();
        }
        try {
            return ruleEvaluator.evaluate(BlockRuleParser.extractStrings(adParameters));
        } catch (RuntimeException e) {
            return new HashSet<>();
        }
    }

    public final AdContext buildAdEvent(@NonNull T adObject, @Nullable JSONObject adParameters) {
        // The subclass data is overlaid with format fields, and the controller's ad unit id fills
        // both the unit name and the placement id.
        AdContext adContext = buildEventData(adObject, adParameters);
        adContext.setDefaultFormat(AdFormat.NATIVE);
        adContext.setAdFormat(adFormat);
        adContext.setAdUnitName(adController.getAdUnitId());
        adContext.setPlacementId(adController.getAdUnitId());
        return adContext;
    }

    @NonNull
    public AdNetworkParams createAdSession(@NonNull Object adObject, @NonNull MediatorExtraData adUnitConfig, @NonNull String adUnitId) {
        // The new session params share this loader's reporter, event bus, listener and bidding
        // object; the ad id is set after construction.
        AdNetworkParams adNetworkParams = new AdNetworkParams(eventReporter, adUnitConfig, adObject, adSettings, listener, null, inAppBidding);
        adNetworkParams.setAdId(adUnitId);
        return adNetworkParams;
    }

    public boolean isWrapperMissing(@Nullable AdObjectHolder adWrapper, @Nullable String adUnitId) {
        // Only the wrapper is checked; adUnitId never changes the result.
        return adWrapper == null;
    }

    @Override
    public String getAdUnitId() {
        return null;
    }

    /**
     * Everything is released in place and nulled, so after getVerificationResult returns the
     * loader cannot be reused without new objects.
     */
    @Override
    public void releaseResources() {
        if (adPresenter != null) {
            adPresenter.releaseResources();
        }
        if (adController != null) {
            adController.releaseResources();
        }
        adObject = null;
        inAppBidding = null;
        ruleEvaluator = null;
        listener = null;
        if (adSessionTracker != null) {
            adSessionTracker.onRelease();
            adSessionTracker = null;
        }
        // adResult is released but not nulled, so getAdResultStatus still returns the same object
        // after release.
        adResult.releaseResources();
        loaderConfig = null;
        dataParser = null;
        if (adWrapper != null) {
            adWrapper.release();
            adWrapper = null;
        }
    }
}

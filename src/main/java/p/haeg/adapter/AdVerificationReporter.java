/*
 * Reports verification outcomes for one ad to two kinds of listener. An AdVerificationListener
 * gets every verified, not-verified and incident report, stamped with the current time. An
 * AHListener gets analysis or block callbacks posted to the main thread. Two atomic flags, blocked
 * and released, gate the analysis callbacks: once reportIncident blocks the ad or markReleased
 * runs, later verified and not-verified reports reach only the external listener. initFlags resets
 * both flags and runs from the constructor, restartState and resetState.
 */
package p.haeg.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.appharbr.sdk.engine.listeners.AHAnalyze;
import com.appharbr.sdk.engine.listeners.AHIncident;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdVerificationReporter {

    /**
     * Set to true by reportIncident whenever any block reason arrives; read by both report
     * methods.
     */
    public AtomicBoolean blocked;
    public AtomicBoolean released;

    public AdVerificationReporter() {
        initFlags();
    }

    public void markReleased() {
        released.set(true);
    }

    public void reportNotVerified(@Nullable Object ad,
                                  @NonNull AdFormat adFormat,
                                  AdSdk networkSdk,
                                  @NonNull String networkAdId,
                                  @NonNull DirectMediationAdNotVerifyReason reason,
                                  @Nullable AdVerificationListener externalListener,
                                  @Nullable AHListener ahListener) {
        if (externalListener != null) {
            externalListener.onAdNotVerified(
                    ad, adFormat, reason,
                    networkSdk.getId(), networkSdk.getName(),
                    System.currentTimeMillis()
            );
        }

        // Analysis is skipped for banner and native formats and for listeners that are not
        // AHAnalyze. Example: a REWARDED ad, an AHAnalyze listener and both flags false gets
        // onAdAnalyzed with the mapped reason.
        if (!released.get() && !blocked.get() && adFormat != AdFormat.BANNER && adFormat != AdFormat.NATIVE && ahListener instanceof AHAnalyze) {
            ClassChecker.runOnMainThread(() -> analyzeNotVerified(ahListener, ad, networkSdk, adFormat, networkAdId, reason));
        }
    }

    /**
     * The not-verified reason is translated through toAnalyzedResult before it reaches the
     * listener.
     */
    private void analyzeNotVerified(AHListener ahListener, Object ad, AdSdk sdk, AdFormat adFormat, String networkAdId, DirectMediationAdNotVerifyReason reason) {
        ((AHAnalyze) ahListener).onAdAnalyzed(ad, sdk, adFormat, networkAdId, toAnalyzedResult(reason));
    }

    public void reportVerified(@Nullable Object ad,
                               @NonNull AdFormat adFormat,
                               AdSdk networkSdk,
                               @NonNull String networkAdId,
                               @Nullable AdVerificationListener externalListener,
                               @Nullable AHListener ahListener) {
        if (externalListener != null) {
            externalListener.onAdVerified(
                    ad, adFormat,
                    networkSdk.getId(), networkSdk.getName(),
                    System.currentTimeMillis()
            );
        }


        // Same gate as reportNotVerified; the result passed on is always
        // ANALYZED_SUCCESSFULLY_ON_AD_LOAD.
        if (!released.get() && !blocked.get() && adFormat != AdFormat.BANNER && adFormat != AdFormat.NATIVE && ahListener instanceof AHAnalyze) {
            ClassChecker.runOnMainThread(() -> ((AHAnalyze) ahListener).onAdAnalyzed(ad, networkSdk, adFormat, networkAdId, AHAdAnalyzedResult.ANALYZED_SUCCESSFULLY_ON_AD_LOAD
            ));
        }
    }

    public void reportIncident(@Nullable Object sdkAd,
                               @NonNull AdFormat adFormat,
                               @NonNull AdSdk sdk,
                               @Nullable String sdkAdUnitId,
                               @NonNull String sdkAdId,
                               @Nullable AHListener ahListener,
                               @Nullable AdVerificationListener verificationListener,
                               @NonNull Set<AdBlockReason> blockReasons,
                               @NonNull Set<AdBlockReason> incidentReasons) {
        // With both sets empty, nothing is sent and blocked keeps its value.
        if (blockReasons.isEmpty() && incidentReasons.isEmpty()) {
            return;
        }

        if (!blockReasons.isEmpty()) {
            // Blocked is set even if no listener ends up receiving this incident, which still
            // silences later analysis callbacks.
            blocked.set(true);
        }

        // An external listener takes precedence: it gets the incident, with a null or empty unit
        // id sent as "", and the AHListener is then skipped entirely.
        if (verificationListener != null) {
            verificationListener.onAdIncident(
                    sdkAd, adFormat, sdkAdId, sdk.getId(), sdk.getName(),
                    !TextUtils.isEmpty(sdkAdUnitId) ? sdkAdUnitId : "", blockReasons.toArray(new AdBlockReason[blockReasons.size()]),
                    incidentReasons.toArray(new AdBlockReason[incidentReasons.size()]), System.currentTimeMillis()
            );
            return;
        }

        if (ahListener == null) return;

        // On the main thread, onAdBlocked fires only when block reasons exist. onAdIncident fires
        // only for AHIncident listeners, which also get incident-only reports and receive the unit
        // id unchanged, possibly null.
        ClassChecker.runOnMainThread(() -> {
            if (!blockReasons.isEmpty()) {
                ahListener.onAdBlocked(sdkAd, sdkAdId, adFormat, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
            }

            if (ahListener instanceof AHIncident) {
                ((AHIncident) ahListener).onAdIncident(sdkAd, sdkAdId, sdk, sdkAdUnitId, adFormat,
                        blockReasons.toArray(new AdBlockReason[blockReasons.size()]),
                        incidentReasons.toArray(new AdBlockReason[incidentReasons.size()]));
            }
        });
    }

    /**
     * Example: TIMEOUT and AD_VALIDATED_ON_DISPLAY map to WILL_ANALYZE_ON_DISPLAY; every other
     * reason maps to NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH.
     */
    public final AHAdAnalyzedResult toAnalyzedResult(@NonNull DirectMediationAdNotVerifyReason notVerifyReason) {
        switch (notVerifyReason) {
            case AD_VALIDATED_ON_DISPLAY:
            case TIMEOUT:
                return AHAdAnalyzedResult.WILL_ANALYZE_ON_DISPLAY;
            default:
                return AHAdAnalyzedResult.NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH;
        }
    }

    public void restartState() {
        initFlags();
    }

    public void resetState() {
        initFlags();
    }

    /**
     * Creates new flag objects instead of setting the old ones to false, so code still holding an
     * old AtomicBoolean keeps seeing that object's value.
     */
    public final void initFlags() {
        blocked = new AtomicBoolean(false);
        released = new AtomicBoolean(false);
    }
}

/*
 * Callbacks about one directly mediated ad's verification: each names the ad and its format, and
 * where it applies the network by id and name, with a separate call for release.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Told the outcome of verifying one directly mediated ad: verified, handed on without a verdict,
 * or an incident with its block reasons; told when verification is asked for and handed the
 * publisher's quality listener; and told when the ad is released.
 */
public interface AdVerificationListener {
    /**
     * The verified and not-verified outcomes both carry the network id, the name and a long
     * timestamp; only the not-verified outcome also gives a reason.
     */
    void onAdVerified(@Nullable Object ad, @NonNull AdFormat adFormat, int adNetworkId, @NonNull String adNetworkName,
                      long timestamp);

    void onAdNotVerified(@Nullable Object ad, @NonNull AdFormat adFormat, @NonNull DirectMediationAdNotVerifyReason reason,
                         int adNetworkId, @NonNull String adNetworkName, long timestamp);

    /**
     * adId may be null while adUnitId may not; block reasons and incident reasons arrive as
     * separate arrays.
     */
    void onAdIncident(@Nullable Object ad, @NonNull AdFormat adFormat, @Nullable String adId, int adNetworkId,
                      @NonNull String adNetworkName, @NonNull String adUnitId, @NonNull AdBlockReason[] blockReasons,
                      @NonNull AdBlockReason[] incidentReasons, long timestamp);

    void onRelease();

    /** Told that verification of the ad was asked for, on a network that is enabled. */
    void onVerifyRequested(@NonNull Object ad, @NonNull AdFormat adFormat, int adNetworkId, @NonNull String adNetworkName);

    /** Hands over the publisher's quality listener for the ad once verification starts. */
    void attachQualityListener(@NonNull Object ad, @Nullable AdQualityListener qualityListener);
}

package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Told the outcome of verifying one directly mediated ad: handed on without a verdict, or an
 * incident with its block reasons; and told when the ad is released.
 */
public interface AdVerificationListener {
    void onAdNotVerified(@Nullable Object ad, @NonNull AdFormat adFormat, @NonNull DirectMediationAdNotVerifyReason reason,
                         int adNetworkId, @NonNull String adNetworkName, long timestamp);

    void onAdIncident(@Nullable Object ad, @NonNull AdFormat adFormat, @Nullable String adId, int adNetworkId,
                      @NonNull String adNetworkName, @NonNull String adUnitId, @NonNull AdBlockReason[] blockReasons,
                      @NonNull AdBlockReason[] incidentReasons, long timestamp);

    void onRelease();
}

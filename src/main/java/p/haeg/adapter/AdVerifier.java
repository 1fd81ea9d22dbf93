/*
 * Defines how ads are checked. Ads are registered and unregistered by object and format. verifyAd
 * returns a VerificationStatus and requires an AdVerificationListener. startVerification returns
 * nothing and takes an optional AdQualityListener. The interface extends AdLifecycle, so every
 * implementation also carries that lifecycle.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

public interface AdVerifier extends AdLifecycle {
    void registerAd(@NonNull Object adObject,
                    @NonNull AdFormat adFormat);

    void unregisterAd(@NonNull Object adObject,
                      @NonNull AdFormat adFormat);

    /**
     * Apart from the ad object, the SDK and the listener, every identifier and the extras map may
     * be null.
     */
    VerificationStatus verifyAd(@NonNull Object adObject,
                                @Nullable String adMarkup,
                                @NonNull AdSdk adSdk,
                                @Nullable String networkAdUnitId,
                                @Nullable String adId,
                                @Nullable String adNetworkId,
                                @Nullable String sourceAppId,
                                @Nullable Map<String, Object> extras,
                                @NonNull AdVerificationListener listener);

    /**
     * Takes the same inputs as verifyAd, but results can only come back through the listener,
     * which may be null.
     */
    void startVerification(@NonNull Object adObject,
                           @Nullable String adMarkup,
                           @NonNull AdSdk adSdk,
                           @Nullable String networkAdUnitId,
                           @Nullable String adId,
                           @Nullable String adNetworkId,
                           @Nullable String sourceAppId,
                           @Nullable Map<String, Object> extras,
                           @Nullable AdQualityListener listener);

}

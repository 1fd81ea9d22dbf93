/*
 * Verifies Meson-mediated ads through a direct verifyAd call. verifyAd first reports a
 * not-verified reason for the SDK when there is one and a quality listener is set, and returns
 * DO_NOT_WAIT. Otherwise it builds network data from its arguments, creates the mediated adapter
 * through AdNetworkFactory and returns that adapter's verification status. startVerification then
 * hands the ad object to the adapter that exists by then. Each network ad starts tagged as a MESON
 * interstitial, and its SDK is then set to the given one.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

public class MesonAdapter extends BaseAdController<Object> {

    @Override
    public VerificationStatus verifyAd(@NonNull Object adViewOrRequest, @Nullable String placement, @NonNull AdSdk sdk,
                                       @Nullable String adUnitId, @Nullable String adNetworkId, @Nullable String adNetworkUrl,
                                       @Nullable String mediationUnitId,
                                       @Nullable Map<String, Object> extras,
                                       @Nullable AdVerificationListener adQualityListener) {
        super.verifyAd(adViewOrRequest, placement, sdk, adUnitId, adNetworkId, adNetworkUrl, mediationUnitId, extras, adQualityListener);

        // Returning here builds no adapter, so adapter and adHandle keep their earlier values.
        if (notifyNotVerified(sdk, adViewOrRequest)) {
            return VerificationStatus.DO_NOT_WAIT;
        }

        // The ad unit is the stringified value of extras under "ad_unit_id", or "" when that key
        // is absent. For example, extras {ad_unit_id: 42} gives "42".
        MediatorExtraData networkAd = createNetworkAd(adViewOrRequest,
                extras != null && extras.containsKey("ad_unit_id") ? extras.get("ad_unit_id").toString() : "", placement);

        networkAd.setAdId(placement);

        // Falls back to adNetworkUrl when mediationUnitId is null, so the mediation unit may hold
        // a URL.
        networkAd.setMediationUnitId(mediationUnitId != null ? mediationUnitId : adNetworkUrl);

        networkAd.setExtras(extras);
        // adNetworkId is stored as the placement id, while placement itself went into the ad id
        // above.
        networkAd.setPlacementId(adNetworkId);
        networkAd.setAdSdk(sdk);

        adHandle = AdNetworkFactory.INSTANCE.createAdapterForSdk(
                createAdapter(adViewOrRequest, networkAd, adQualityListener)
        );
        // A null handle or adapter means nothing tracks the ad, and the caller is told not to
        // wait.
        if (adHandle != null) {
            adapter = adHandle.getMediatedAd();
            if (adapter != null) {
                // The object behind the weak reference may be gone, so onAdLoaded can receive
                // null.
                adapter.onAdLoaded(adHandle.getWeakRef().get());
                return adapter.getVerificationStatus();
            }
        }

        return VerificationStatus.DO_NOT_WAIT;
    }

    public final boolean notifyNotVerified(@NonNull AdSdk sdk, Object adViewOrRequest) {
        DirectMediationAdNotVerifyReason verificationReason = getVerificationReason(sdk);

        // Reporting needs both a reason and qualityListenerRef. With a reason but no listener this
        // returns false, and verification goes on. The format is always reported as interstitial,
        // with the current wall-clock time in milliseconds.
        if (verificationReason != null && qualityListenerRef != null) {
            qualityListenerRef.onAdNotVerified(
                    adViewOrRequest,
                    AdFormat.INTERSTITIAL,
                    verificationReason,
                    sdk.getId(), sdk.getName(), System.currentTimeMillis()
            );
            return true;
        }
        return false;
    }

    @Override
    public void startVerification(@NonNull Object adViewOrRequest, @Nullable String placement, @NonNull AdSdk sdk, @Nullable String adUnitId, @Nullable String adNetworkId, @Nullable String adNetworkUrl, @Nullable String mediationUnitId, @Nullable Map<String, Object> extras, @Nullable AdQualityListener adQualityListener) {
        super.startVerification(
                adViewOrRequest,
                placement, sdk,
                adUnitId, adNetworkId,
                adNetworkUrl,
                mediationUnitId,
                extras,
                adQualityListener);

        // Acts only if an adapter exists, as verifyAd sets one. Without one, only the base work
        // runs.
        if (adapter != null) {
            adapter.setAdObject(adViewOrRequest);
        }
    }

    @NonNull
    public MediatorExtraData createNetworkAd(@NonNull Object adViewOrRequest, String impressionAdFormat, Object args) {
        // The second argument becomes the id stored in the network data; verifyAd passes the ad
        // unit from extras there.
        return new MediatorExtraData(AdSdk.MESON, adViewOrRequest, AdFormat.INTERSTITIAL, impressionAdFormat);
    }

    public MesonAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
    }
}

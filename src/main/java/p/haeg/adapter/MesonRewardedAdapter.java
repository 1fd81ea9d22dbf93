/*
 * Verifies a Meson rewarded ad with the ad quality engine. verifyAd first runs the base
 * verification. If the SDK has a reason not to verify and a listener is present, it reports that
 * reason and returns DO_NOT_WAIT. Otherwise it builds a MediatorExtraData, passes it through
 * AdNetworkFactory to get a handle, and if that handle yields a mediated ad, marks it loaded and
 * returns that ad's own status. startVerification later attaches the ad object to that same
 * mediated ad, so it only has an effect after verifyAd has set adapter.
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

public class MesonRewardedAdapter extends BaseAdController<Object> {

    public MesonRewardedAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
    }

    @Override
    public VerificationStatus verifyAd(@NonNull Object ad,
                                       @Nullable String mediationName,
                                       @NonNull AdSdk adSdk,
                                       @Nullable String mediatorType,
                                       @Nullable String mediatorClass,
                                       @Nullable String placementId,
                                       @Nullable String adUnitId,
                                       @Nullable Map<String, Object> metadataMap,
                                       @Nullable AdVerificationListener qualityListener) {
        super.verifyAd(ad, mediationName, adSdk, mediatorType, mediatorClass, placementId, adUnitId, metadataMap, qualityListener);
        if (reportNotVerified(adSdk, ad)) {
            return VerificationStatus.DO_NOT_WAIT;
        }

        // The ad unit string is the "ad_unit_id" metadata entry, or "" when metadata is null or
        // lacks that key; the third argument is ignored by createAd.
        MediatorExtraData adResult = createAd(ad, metadataMap != null && metadataMap.containsKey("ad_unit_id") ? metadataMap.get("ad_unit_id").toString() : "", mediationName);
        adResult.setAdId(mediationName);
        // The mediation unit prefers adUnitId and falls back to placementId, so it is null only
        // when both are null.
        adResult.setMediationUnitId(adUnitId != null ? adUnitId : placementId);
        adResult.setExtras(metadataMap);
        adResult.setPlacementId(mediatorClass);
        adResult.setAdSdk(adSdk);
        adHandle = AdNetworkFactory.INSTANCE.createAdapterForSdk(createAdapter(ad, adResult, qualityListener));
        if (adHandle != null) {
            adapter = adHandle.getMediatedAd();
            if (adapter != null) {
                // The weak reference may already be cleared, in which case onAdLoaded receives
                // null.
                adapter.onAdLoaded(adHandle.getWeakRef().get());
                return adapter.getVerificationStatus();
            }
        }
        // Reached when the factory returns no handle or the handle has no mediated ad, so the
        // caller is not made to wait.
        return VerificationStatus.DO_NOT_WAIT;
    }

    public final boolean reportNotVerified(AdSdk adSdk, Object adObject) {
        DirectMediationAdNotVerifyReason reason = getVerificationReason(adSdk);
        // Returns true only when both a reason and a listener exist; with a reason but no
        // listener, verification carries on as normal.
        if(reason != null && qualityListenerRef != null) {
            qualityListenerRef.onAdNotVerified(adObject, AdFormat.REWARDED, reason, adSdk.getId(), adSdk.getName(), System.currentTimeMillis());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void startVerification(@NonNull Object ad,
                                  @Nullable String mediationName,
                                  @NonNull AdSdk adSdk,
                                  @Nullable String mediatorType,
                                  @Nullable String mediatorClass,
                                  @Nullable String placementId,
                                  @Nullable String adUnitId,
                                  @Nullable Map<String, Object> metadataMap,
                                  @Nullable AdQualityListener qualityListener) {
        super.startVerification(ad, mediationName, adSdk, mediatorType, mediatorClass, placementId, adUnitId, metadataMap, qualityListener);

        // adapter is null if verifyAd found no mediated ad, and then the new ad object is simply
        // not attached.
        if (adapter != null) {
            adapter.setAdObject(ad);
        }
    }

    @NonNull
    public MediatorExtraData createAd(@NonNull Object ad, String adUnit, Object adObject) {
        // adObject is unused, and the ad unit is stored exactly as given, including "".
        return new MediatorExtraData(AdSdk.MESON, ad, AdFormat.REWARDED, adUnit);
    }
}

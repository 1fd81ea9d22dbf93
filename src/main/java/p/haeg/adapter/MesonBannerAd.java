/*
 * Verifies Meson banner ads for a mediation layer. verifyAd first reports a not-verified reason if
 * one applies. Otherwise it builds MediatorExtraData for the ad, has AdNetworkFactory create a
 * network adapter, feeds that adapter the loaded ad and returns its verification status.
 * startVerification then hands the ad object to the adapter that verifyAd created, so it has an
 * effect only after a successful verifyAd.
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

public class MesonBannerAd extends BaseAdController<Object> {

    public MesonBannerAd(@NonNull MediationParams params) {
        super(params);
    }

    @Override
    public VerificationStatus verifyAd(@NonNull Object adObject, @Nullable String adUnitId, @NonNull AdSdk sdk,
                                       @Nullable String adFormat, @Nullable String mediatedSdkName, @Nullable String cid,
                                       @Nullable String network, @Nullable Map<String, Object> extraData,
                                       @Nullable AdVerificationListener onAdNotVerified) {
        super.verifyAd(adObject, adUnitId, sdk, adFormat, mediatedSdkName, cid, network, extraData, onAdNotVerified);

        // Once a not-verified reason has been reported, no adapter is created and the caller is
        // told not to wait.
        if (reportNotVerified(sdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT;
        }

        // For example, extras {"ad_unit_id": 42} give "42", while null extras or a missing key
        // give an empty string.
        String adLoadUnitId = (extraData != null && extraData.containsKey("ad_unit_id")) ? extraData.get("ad_unit_id").toString() : "";
        MediatorExtraData verification = createVerification(adObject, adLoadUnitId, adUnitId);
        verification.setAdId(adUnitId);
        // Falls back to cid when network is null.
        verification.setMediationUnitId(network != null ? network : cid);
        verification.setExtras(extraData);
        verification.setPlacementId(mediatedSdkName);
        verification.setAdSdk(sdk);

        AdObjectHolder holder = AdNetworkFactory.INSTANCE.createAdapterForSdk(createAdapter(adObject, verification, onAdNotVerified));
        // adHandle is replaced even when the factory returns null.
        this.adHandle = holder;
        if (holder != null) {
            adapter = holder.getMediatedAd();
            if (adapter != null) {
                adapter.onAdLoaded(adHandle.getWeakRef().get());
                return adapter.getVerificationStatus();
            }
        }
        return VerificationStatus.DO_NOT_WAIT;
    }

    public final boolean reportNotVerified(@NonNull AdSdk sdk, @NonNull Object adObject) {
        DirectMediationAdNotVerifyReason reason = getVerificationReason(sdk);
        // Without a quality listener, the reason is not reported and false is returned, so
        // verification goes on.
        if (reason != null && qualityListenerRef != null) {
            qualityListenerRef.onAdNotVerified(adObject, AdFormat.BANNER, reason, sdk.getId(), sdk.getName(), System.currentTimeMillis());
            return true;
        }
        return false;
    }

    @Override
    public void startVerification(@NonNull Object adObject, @Nullable String adUnitId, @NonNull AdSdk sdk,
                                  @Nullable String adFormat, @Nullable String mediatedSdkName, @Nullable String cid,
                                  @Nullable String network, @Nullable Map<String, Object> extraData,
                                  @Nullable AdQualityListener onAdNotVerified) {

        super.startVerification(adObject, adUnitId, sdk, adFormat, mediatedSdkName, cid, network, extraData, onAdNotVerified);
        if (adapter != null) {
            adapter.setAdObject(adObject);
        }
    }

    @NonNull
    public MediatorExtraData createVerification(@NonNull Object adObject, @Nullable String adLoadUnitId, @Nullable Object adLoadRef) {
        // The third argument is unused. The sdk and format are fixed to MESON and BANNER here, and
        // verifyAd overwrites the sdk afterwards.
        return new MediatorExtraData(
            AdSdk.MESON,
            adObject,
            AdFormat.BANNER,
            adLoadUnitId);
    }
}

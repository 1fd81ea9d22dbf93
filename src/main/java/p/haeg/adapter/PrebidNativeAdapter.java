/*
 * Installs a mapper as the default parser. prepareAd opens an ad session whose extra data carries
 * placementId and asks the factory for a wrapper. When that wrapper has an ad data pair, prepareAd
 * takes its parser and controller together. Event data uses the same placementId with the current
 * controller's sdk.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.prebid.mobile.PrebidNativeAd;

/**
 * Adapter for Prebid native ads.
 */
public class PrebidNativeAdapter extends AdLoaderBase<PrebidNativeAd> {

    public PrebidNativeAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams, null);
        // Assigned only after the base constructor has returned, so the base constructor runs
        // before this parser is set.
        dataParser = new PrebidNativeAdMapper();
    }

    @Override
    public AdContext buildEventData(@NonNull PrebidNativeAd ad, @Nullable JSONObject params) {
        return new AdContext(placementId, adController.getSdk());
    }

    @Override
    public void prepareAd(@NonNull PrebidNativeAd nativeAd) {
        adWrapper = AdNetworkFactory.INSTANCE.createAdapterForSdk(
                createAdSession(
                        nativeAd,
                        new MediatorExtraData(AdSdk.PREBID, nativeAd, AdFormat.NATIVE, placementId),
                        "prebid"
                )
        );

        // Without a wrapper or its data pair there is no controller, and the check ends unknown.
        if (isWrapperMissing(adWrapper, "prebid")) return;

        AdDataPair adDataPair = adWrapper.getAdData();
        // A missing pair leaves the mapper and the earlier controller in place.
        if (adDataPair != null) {
            dataParser = adDataPair.getAdData();
            adController = adDataPair.getAdSettings();
        }
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }
}

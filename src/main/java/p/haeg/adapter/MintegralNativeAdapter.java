/*
 * Prepares Mintegral native campaigns for quality tracking. prepareAd builds a mediated wrapper
 * for the campaign and takes the data extractor and ad settings from it. When the wrapper has no
 * data, it falls back to a JSON extractor and a NativeAdViewModel built from the same campaign.
 * buildEventData keys events by the campaign unit id and the current controller's SDK.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import org.json.JSONObject;

public class MintegralNativeAdapter extends AdLoaderBase<CampaignEx> {

    public MintegralNativeAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams, null);
        // A JSON extractor is set at construction, so a parser exists before prepareAd runs.
        dataParser = new JsonAdDataExtractor();
    }

    @Override
    public AdContext buildEventData(@NonNull CampaignEx ad, @Nullable JSONObject params) {
        // Reads adController; if it is null, this throws NullPointerException.
        return new AdContext(ad.getCampaignUnitId(), adController.getSdk());
    }

    @Override
    public void prepareAd(@NonNull CampaignEx nativeInfo) {
        adWrapper = AdNetworkFactory.INSTANCE.createAdapterForSdk(
                createAdSession(
                        nativeInfo,
                        new MediatorExtraData(AdSdk.MINTEGRAL, nativeInfo, AdFormat.NATIVE, nativeInfo.getCampaignUnitId()),
                        "mintegral"
                )
        );

        // If the wrapper is missing, the parser and controller set earlier are kept.
        if (isWrapperMissing(adWrapper, "mintegral")) return;

        AdDataPair adDataPair = adWrapper.getAdData();

        if (adDataPair != null) {
            dataParser = adDataPair.getAdData();
            adController = adDataPair.getAdSettings();
        } else {
            dataParser = new JsonAdDataExtractor();
            adController = new NativeAdViewModel(
                    nativeInfo,
                    new MediatorExtraData(AdSdk.MINTEGRAL, nativeInfo, AdFormat.NATIVE, nativeInfo.getCampaignUnitId())
            );
        }
    }

    @Nullable
    @Override
    public Object getAdObject() {
        // Always null, so no wrapped ad object is exposed here.
        return null;
    }
}

/*
 * Prepares a loaded Facebook native ad for checking. prepareAd creates the network wrapper from an
 * ad session, then takes the data parser and controller from the wrapper's data pair.
 * buildEventData reads adController, so prepareAd must have set it first. getAdObject always
 * returns null.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeAd;

import org.json.JSONObject;

/**
 * Runs one verification pass over a loaded Facebook native ad, with the parser and controller the
 * ad network's wrapper gives.
 */
public class FacebookNativeAdapter extends AdLoaderBase<NativeAd> {

    public FacebookNativeAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams, null);
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public void prepareAd(@NonNull NativeAd ad) {
        adWrapper = AdNetworkFactory.INSTANCE.createAdapterForSdk(
                createAdSession(ad, createAdInfo(ad), AdSdk.FACEBOOK.getName())
        );
        // When the wrapper is missing, the method returns and dataParser and adController keep
        // their earlier values.
        if (isWrapperMissing(adWrapper, AdSdk.FACEBOOK.getName())) return;

        // Without a data pair from the wrapper, a default parser and controller are built from the
        // ad itself.
        AdDataPair adDataPair = adWrapper.getAdData();
        if (adDataPair != null) {
            dataParser = adDataPair.getAdData();
            adController = adDataPair.getAdSettings();
        } else {
            dataParser = new JsonAdDataExtractor();
            adController = new FacebookNativeAd(createAdInfo(ad));
        }
    }

    @NonNull
    public MediatorExtraData createAdInfo(@NonNull NativeAd ad) {
        return new MediatorExtraData(AdSdk.FACEBOOK, ad, AdFormat.NATIVE, ad.getPlacementId());
    }

    @Override
    public AdContext buildEventData(@NonNull NativeAd ad, @Nullable JSONObject content) {
        // The content argument is not used; the event holds only the placement id and the
        // controller's SDK.
        return new AdContext(ad.getPlacementId(), adController.getSdk());
    }

}

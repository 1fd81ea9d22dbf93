/*
 * Adapts an AdMob native custom-format ad for the verification pipeline. The constructor stores
 * the mediation's SDK, unit id and reflection-id provider. prepareAd builds MediatorExtraData for
 * the ad, records the bidding winner and asks AdNetworkFactory for a network wrapper. If that
 * wrapper supplies its own data pair, its parser and controller are used; otherwise a JSON
 * extractor and a NativeAdWrapper built from the same extra data take their place. buildEventData
 * relies on the adController chosen there.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.json.JSONObject;

public class AdMobNativeCustomAdapter extends AdLoaderBase<NativeCustomFormatAd> {

    public final AdSdk adSdk;
    public final AdmobGamNativeAdReflectionIds signalProvider;

    @Nullable
    @Override
    public Object getAdObject() {
        // No ad object is kept by this adapter, so callers always receive null.
        return null;
    }

    @Override
    public void prepareAd(@NonNull NativeCustomFormatAd ad) {
        MediatorExtraData mediatorExtraData = new MediatorExtraData(adSdk, ad, AdFormat.NATIVE, placementId);
        MediationResponseUtils.parseBiddingWinner(ad, mediatorExtraData, "AdMobAdapter");
        this.adWrapper = AdNetworkFactory.INSTANCE.createAdapterForSdk(createAdSession(ad, mediatorExtraData, "AdMobAdapter"));
        // When isWrapperMissing reports no wrapper, the method returns before dataParser and
        // adController are assigned, so they keep their previous values.
        if (isWrapperMissing(this.adWrapper, "AdMobAdapter")) return;

        AdDataPair adDataPair = this.adWrapper.getAdData();
        if (adDataPair != null) {
            this.dataParser = adDataPair.adData;
            this.adController = adDataPair.adSettings;
        } else {
            this.dataParser = new JsonAdDataExtractor();
            this.adController = new NativeAdWrapper(adSdk, mediatorExtraData, signalProvider);
        }
    }

    @Override
    public AdContext buildEventData(@NonNull NativeCustomFormatAd object, @Nullable JSONObject cachedData) {
        // Ignores both the ad and the cached JSON: only the controller's SDK feeds the context, so
        // prepareAd must have set adController before this is called.
        return new AdContext("", adController.getSdk());
    }

    public AdMobNativeCustomAdapter(@NonNull MediationParams mediationParams, @NonNull AdmobGamNativeAdReflectionIds signalProvider) {
        super(mediationParams, new DataEnricherImpl());
        this.adSdk = mediationParams.getMediation();
        this.signalProvider = signalProvider;
        // placementId is set here so prepareAd can pass it into MediatorExtraData.
        this.placementId = mediationParams.getMediationUnitId();
    }
}

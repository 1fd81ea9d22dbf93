/*
 * Prepares an AdMob or GAM native ad for checking. prepareAd records the bidding winner and has
 * the factory build the network wrapper. It then takes the data parser and controller from that
 * wrapper, or falls back to the native ones when the wrapper supplies none.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;

/**
 * Adapter for AdMob and GAM native ads; the reflection ids tell the two apart.
 */
public class AdMobNativeAdapter extends AdLoaderBase<NativeAd> {

    public final AdSdk adSdk;
    public final AdmobGamNativeAdReflectionIds signalProvider;

    @Nullable
    @Override
    public Object getAdObject() {
        // This adapter hands out no ad object; it always returns null.
        return null;
    }

    @Override
    public void prepareAd(@NonNull NativeAd ad) {
        MediatorExtraData mediatorExtraData = new MediatorExtraData(adSdk, ad, AdFormat.NATIVE, placementId);
        MediationResponseUtils.parseBiddingWinner(ad, mediatorExtraData, "AdMobAdapter");
        this.adWrapper = AdNetworkFactory.INSTANCE.createAdapterForSdk(createAdSession(ad, mediatorExtraData, "AdMobAdapter"));
        // Stops here when no wrapper could be created, leaving the parser and controller as they
        // were.
        if (isWrapperMissing(this.adWrapper, "AdMobAdapter")) return;

        AdDataPair adDataPair = this.adWrapper.getAdData();
        // Prefers the data and settings supplied by the adapter; otherwise falls back to the
        // native ad parser and controller.
        if (adDataPair != null) {
            this.dataParser = adDataPair.adData;
            this.adController = adDataPair.adSettings;
        } else {
            this.dataParser = new NativeAdJsonMapper();
            this.adController = new NativeAdWrapper(adSdk, mediatorExtraData, signalProvider);
        }
    }

    @Override
    public AdContext buildEventData(@NonNull NativeAd object, @Nullable JSONObject cachedData) {
        // The context gets an empty unit id and the controller's SDK; the ad and the cached data
        // are not read.
        return new AdContext("", adController.getSdk());
    }

    public AdMobNativeAdapter(@NonNull MediationParams mediationParams, @NonNull AdmobGamNativeAdReflectionIds signalProvider) {
        super(mediationParams, new DataEnricherImpl());
        this.adSdk = mediationParams.getMediation();
        this.signalProvider = signalProvider;
        // placementId is set after super, so it is in place before prepareAd reads it.
        this.placementId = mediationParams.getMediationUnitId();
    }
}

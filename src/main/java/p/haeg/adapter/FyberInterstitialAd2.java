package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Fyber interstitial backed by a VAST holder; markup, bid id, creative and unit JSON all come from
 * that holder.
 */
public class FyberInterstitialAd2 extends BaseAdWrapper implements AdController {
    public final FyberAdData fyberAd;
    public final MediatorExtraData adData;

    public FyberInterstitialAd2(Object ad, MediatorExtraData adData, FyberAdData fyberAd) {
        // Stored weakly so the wrapper does not keep the SDK's ad object alive.
        setAdRef(new WeakReference<>(ad));
        this.adData = adData;
        this.fyberAd = fyberAd;
    }

    @Override
    public AdType2 getAdType() {
        return AdType2.INTERSTITIAL_VAST;
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdHolder() {
        return fyberAd;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    @Nullable
    @Override
    public String getAdMarkup(@Nullable Object adObject) {
        return fyberAd.getAdMarkup();
    }

    @Nullable
    @Override
    public String getJsonData() {
        // The JSON data slot carries the bid id, not the full JSON.
        return fyberAd.getBidId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return fyberAd.getCreativeId();
    }

    @Nullable
    @Override
    public String getExtraData() {
        return fyberAd.getUnitJson();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    @Override
    public String getAdPlacementId() {
        return adData.getPlacementId();
    }

    @NonNull
    @Override
    public AdInfo getAdInfo() {
        return adData.createAdResult(AdFormat.INTERSTITIAL);
    }

    @NonNull
    @Override
    public AdSdk getNetworkSdk() {
        return adData.getAdSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        fyberAd.updateFromView(new WeakReference<>(adObject));
    }

    @Override
    public void startLoad() {
        fyberAd.startLoad();
    }

    @Override
    public void releaseResources() {
        // The base is released before the Fyber holder and the ad data.
        super.releaseResources();
        fyberAd.release();
        adData.release();
    }
}

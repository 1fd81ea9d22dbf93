/*
 * Adapts a Fyber interstitial for the adapter layer. It holds the ad weakly and pairs mediation
 * details from adData with creative data from a FyberRewardedHelper. loadAd starts the helper's
 * load and onAdLoaded feeds it the loaded object. After that, markup, bid id, creative id and unit
 * JSON are all read from the helper. releaseResources runs the base release, then frees the helper
 * and adData.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberInterstitialAd2 extends BaseAdWrapper implements AdController {
    public final FyberRewardedHelper fyberAd;
    public final MediatorExtraData adData;

    public FyberInterstitialAd2(Object ad, MediatorExtraData adData, FyberRewardedHelper fyberAd) {
        // The ad is held through a weak reference, so this wrapper does not keep it reachable.
        setAdRef(new WeakReference<>(ad));
        this.adData = adData;
        this.fyberAd = fyberAd;
    }

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL_VAST;
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return fyberAd;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.FYBER;
    }

    @Nullable
    public String getAdMarkup(@Nullable Object adObject) {
        // adObject is ignored; the markup comes from the helper's state.
        return fyberAd.getAdMarkup();
    }

    @Nullable
    public String getJsonData() {
        // The "JSON data" handed out here is the helper's bid id.
        return fyberAd.getBidId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return fyberAd.getCreativeId();
    }

    @Nullable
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
    public String getPlacement() {
        return adData.getPlacementId();
    }

    @NonNull
    @Override
    public AdFormatConfig getFormat() {
        return adData.getAdFormatConfig(AdFormat.INTERSTITIAL);
    }

    @NonNull
    public AdSdk getNetworkSdk() {
        // The mediation SDK comes from adData, unlike getSdk, which is always FYBER.
        return adData.getAdSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        fyberAd.updateFromView(new WeakReference<>(adObject));
    }

    @Override
    public void loadAd() {
        fyberAd.startLoad();
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        fyberAd.release();
        adData.release();
    }
}

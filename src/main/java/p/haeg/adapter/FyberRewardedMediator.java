/*
 * Wraps one Fyber rewarded ad for the engine. The placement, ad unit and mediation SDK come from
 * adData, and the creative id and ad info come from helper. onAdLoaded hands the loaded object to
 * helper so it can read the ad again. releaseResources frees the base wrapper first, then helper,
 * then adData.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

/**
 * Wrapper of one Fyber rewarded ad (MRAID or VAST); its markup and creative id come from the
 * FyberRewardedHelper that found the ad's parts. The ad is held weakly.
 */
public class FyberRewardedMediator extends BaseAdWrapper implements AdController {

    public final MediatorExtraData adData;
    public final FyberRewardedHelper helper;

    public FyberRewardedMediator(Object ad, MediatorExtraData adData, FyberRewardedHelper helper) {
        setAdRef(new WeakReference<>(ad));
        this.adData = adData;
        this.helper = helper;
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        // The helper is itself the ad info holder, so this getter returns the same object that
        // reads the creative id.
        return helper;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.FYBER;
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return adData.getMediatorSdk();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return helper.getCreativeId();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        // A missing ad unit id becomes an empty string, so this non-null getter never returns
        // null.
        String adUnitId = adData.getAdUnitId();
        return adUnitId != null ? adUnitId : "";
    }

    @Nullable
    @Override
    public String getPlacement() {
        return adData.getPlacementId();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        helper.updateFromView(new WeakReference<>(adObject));
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        helper.release();
        adData.release();
    }
}

package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Controller for an IronSource rewarded ad. The ad is held weakly, and its data is read through
 * IronSourceRewardedAdData.
 */
public class IronSourceRewardedAd extends BaseAdWrapper implements AdController {

    public final MediatorExtraData adData;
    public final IronSourceRewardedAdData rewardedWrapper;

    public IronSourceRewardedAd(Object contextRef, MediatorExtraData baseAdData, IronSourceConfig ironSourceConfig) {
        this.setAdReference(new WeakReference<>(contextRef));
        this.adData = baseAdData;
        // The wrapper is keyed by the mediator's "placement_id" extra.
        this.rewardedWrapper = new IronSourceRewardedAdData(ironSourceConfig, adData.getMediationSdk(), AdFormat.REWARDED, adData.getExtraData("placement_id"));
    }

    @Override
    public void load() {
        // load only resets the wrapper. Data is filled in by onAdLoaded.
        rewardedWrapper.onReleased();
    }

    @Nullable
    @Override
    public AdType2 getAdTypeValue() {
        return AdType2.REWARDED_AD_JSON;
    }

    @Nullable
    @Override
    public String getPlacement() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.IRONSOURCE;
    }

    @Nullable
    @Override
    public String getContentUrl() {
        return null;
    }

    @Override
    public AdType getAdType() {
        return rewardedWrapper.getAdType();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    @Override
    public String getAdUnitTag() {
        return adData.getAdUnitTag();
    }

    @Nullable
    @Override
    public String getRequestId() {
        return null;
    }

    @NonNull
    @Override
    public String getAdData(@Nullable Object defaultValue) {
        return rewardedWrapper.getAdData();
    }


    @NonNull
    @Override
    public AdFormatConfig getFormatConfig() {
        return adData.getFormatConfig(AdFormat.REWARDED);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adData.getMediationSdk();
    }

    @Nullable
    @Override
    public AdDataHolder getDataHolder() {
       return rewardedWrapper;
    }

    @Override
    public void onAdLoaded(@Nullable Object defaultValue) {
        rewardedWrapper.loadAdData(new WeakReference<>(defaultValue));
    }

    @Override
    public void releaseResources() {
        // The base class is released first, then the wrapper, then the mediator data.
        super.releaseResources();
        rewardedWrapper.release();
        adData.release();
    }

}

/*
 * Controller for a rewarded ad of AdSdk.IRONSOURCE. Metadata comes from MediatorExtraData. Ad
 * content comes from an IronSourceRewardedAdData built with the given config and the
 * "placement_id" extra. onAdLoaded feeds the ad object to that wrapper, getAdData returns its data
 * and load clears it.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceRewardedAd extends BaseAdWrapper implements AdController {

    public final MediatorExtraData adData;
    public final IronSourceRewardedAdData rewardedWrapper;

    public IronSourceRewardedAd(Object contextRef, MediatorExtraData baseAdData, IronSourceConfig ironSourceConfig) {
        // Held weakly so this controller does not keep the ad object alive.
        this.setAdRef(new WeakReference<>(contextRef));
        this.adData = baseAdData;
        // The "placement_id" extra goes only to the wrapper; getPlacement still returns null.
        this.rewardedWrapper = new IronSourceRewardedAdData(ironSourceConfig, adData.getMediatorSdk(), AdFormat.REWARDED, adData.getExtraData("placement_id"));
    }

    public void load() {
        // Clears earlier data so the next onAdLoaded starts from empty.
        rewardedWrapper.clearData();
    }

    @Nullable
    public AdType2 getAdTypeValue() {
        return AdType2.REWARDED_AD_JSON;
    }

    @Nullable
    public String getPlacement() {
        return null;
    }

    @NonNull
    public AdSdk getAdSdk() {
        return AdSdk.IRONSOURCE;
    }

    @Nullable
    public String getContentUrl() {
        return null;
    }

    public AdType getAdType() {
        return rewardedWrapper.getAdType();
    }

    @NonNull
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    public String getAdUnitTag() {
        return adData.getMediationUnitId();
    }

    @Nullable
    public String getRequestId() {
        return null;
    }

    @NonNull
    public String getAdData(@Nullable Object adObject) {
        // The argument is ignored; the data comes from the last loadData.
        return rewardedWrapper.getAdData();
    }


    @NonNull
    public AdFormatConfig getFormatConfig() {
        // Builds a fresh config on each call, with the format only and no size.
        return new AdFormatConfig(AdFormat.REWARDED);
    }

    @NonNull
    public AdSdk getSdk() {
        // Returns the mediator SDK, while getAdSdk always returns IRONSOURCE.
        return adData.getMediatorSdk();
    }

    @Nullable
    public AdDataHolder getDataHolder() {
       return rewardedWrapper;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        rewardedWrapper.loadData(new WeakReference<>(adObject));
    }

    @Override
    public void releaseResources() {
        // The base releases first, then the wrapper and the extra data.
        super.releaseResources();
        rewardedWrapper.release();
        adData.release();
    }

}

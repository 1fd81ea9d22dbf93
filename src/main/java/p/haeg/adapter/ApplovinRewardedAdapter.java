/*
 * Holds a rewarded AppLovin ad weakly and delegates its data to a VideoAdResponse helper. Loading
 * passes the ad to the helper, and the creative id, markup, ad type and info come back from it. Ad
 * unit, placement and mediating SDK come from the MediatorExtraData.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ApplovinRewardedAdapter extends BaseAdWrapper implements AdController {

    public final AdHtmlType adType;

    public final VideoAdResponse adHelper;

    @NonNull
    public final MediatorExtraData adParams;

    public ApplovinRewardedAdapter(@Nullable Object adInstance, @NonNull MediatorExtraData networkAd, @Nullable AdHtmlType adType, @NonNull VideoAdResponse adHelper) {
        setAdRef(new WeakReference<Object>(adInstance));
        this.adParams = networkAd;
        this.adType = adType;
        this.adHelper = adHelper;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        adHelper.loadData(new WeakReference<Object>(ad));
    }

    @Nullable
    public String getAdCreativeId(@Nullable Object adView) {
        return adHelper.getAdId();
    }

    @Nullable
    public AdDataHolder getAdInfo() {
        return adHelper;
    }

    /**
     * Clears only the helper's data; releaseResources also releases the params and runs the base
     * cleanup.
     */
    public void stop() {
        adHelper.clearData();
    }

    /**
     * Returns the AdHtmlType passed to the constructor, which may be null.
     */
    @Nullable
    public AdHtmlType getListener() {
        return adType;
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        adHelper.clearData();
        adParams.release();
    }

    @Nullable
    public String getAdMarkup() {
        return adHelper.getHtml();
    }

    /**
     * Always APPLOVIN, whereas getSdk reports the SDK stored in the params.
     */
    @NonNull
    public AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    @Nullable
    public String getAdSubtype() {
        return null;
    }

    public AdType getAdType() {
        return adHelper.getAdType();
    }

    @NonNull
    public String getAdUnitId() {
        return adParams.getAdUnitId();
    }

    @Nullable
    public String getPlacement() {
        return adParams.getPlacementId();
    }

    @Nullable
    public String getCreativeId() {
        return adHelper.getAdId();
    }

    @NonNull
    public AdFormatConfig getAdFormatConfig() {
        return new AdFormatConfig(AdFormat.REWARDED);
    }

    @NonNull
    public AdSdk getSdk() {
        return adParams.getAdSdk();
    }
}

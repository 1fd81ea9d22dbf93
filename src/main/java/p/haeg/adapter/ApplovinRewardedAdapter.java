package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * AppLovin rewarded adapter; all ad data comes from the VideoAdResponse helper.
 */
public class ApplovinRewardedAdapter extends BaseAdWrapper implements AdController {

    public final AdHtmlType listener;

    public final VideoAdResponse adHelper;

    @NonNull
    public final MediatorExtraData adParams;

    public ApplovinRewardedAdapter(@Nullable Object adInstance, @NonNull MediatorExtraData networkAd, @Nullable AdHtmlType listener, @NonNull VideoAdResponse adHelper) {
        // The ad instance is kept weakly so the adapter does not keep the ad alive.
        setAdInstance(new WeakReference<Object>(adInstance));
        this.adParams = networkAd;
        this.listener = listener;
        this.adHelper = adHelper;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // The loaded ad is passed weakly, so the helper parses it without keeping it alive.
        adHelper.parseAdResponse(new WeakReference<Object>(ad));
    }

    @Nullable
    @Override
    public String getAdCreativeId(@Nullable Object adView) {
        return adHelper.getAdId();
    }

    @Nullable
    @Override
    public AdDataHolder getAdDisplay() {
        return adHelper;
    }

    @Override
    public void stop() {
        adHelper.reset();
    }

    @Nullable
    @Override
    public AdHtmlType getListener() {
        return listener;
    }

    @Override
    public void releaseResources() {
        // The base class releases first, then the helper's data is cleared and the network params
        // are released.
        super.releaseResources();
        adHelper.clear();
        adParams.release();
    }

    @Nullable
    @Override
    public String getPlacementName() {
        return adHelper.getHtml();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    @Nullable
    @Override
    public String getAdSubtype() {
        return null;
    }

    @Override
    public AdMediaType getAdType() {
        return adHelper.getAdMediaType();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adParams.getAdUnitId();
    }

    @Nullable
    @Override
    public String getPlacement() {
        return adParams.getPlacement();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adHelper.getXml();
    }

    @NonNull
    @Override
    public AdFormatConfig getAdFormatConfig() {
        return adParams.getAdFormatConfig(AdFormat.REWARDED);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adParams.getSdk();
    }
}

package p.haeg.adapter;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Adapts an AdProvider to the AdController contract; most getters delegate to the provider or to
 * the mediator ad info.
 */
public class AdProviderAdapter extends BaseAdWrapper implements AdController {

    public final MediatorExtraData adInfo;
    public final AdType2 infoProvider;
    public final AdProvider adProvider;

    public AdProviderAdapter(Object ad, MediatorExtraData adInfo, @Nullable AdType2 infoProvider, AdProvider adProvider) {
        setAdRef(new WeakReference<>(ad));
        this.adInfo = adInfo;
        this.infoProvider = infoProvider;
        this.adProvider = adProvider;
    }

    @Override
    public void loadAd() {
        adProvider.loadAd();
    }

    @Override
    public @Nullable AdDataHolder<?> getAdSpec() {
        return adProvider;
    }

    @Override
    public @Nullable AdType2 getInfoProvider() {
        return infoProvider;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // An Activity passed in becomes the provider's ad reference; otherwise the provider falls
        // back to the stored ad object, and nothing changes if that is null too.
        if (ad instanceof Activity) {
            adProvider.setAdRef(new WeakReference<>(ad));
        } else if (getAdObject() != null) {
            adProvider.setAdRef(new WeakReference<>(getAdObject()));
        }
    }

    @Nullable
    @Override
    public String getAdSubtitle() {
        return adProvider.getSubtitle();
    }

    @Nullable
    @Override
    public String getAdIdentifier() {
        return adProvider.getIdentifier();
    }

    @Nullable
    @Override
    public String getAdCreative() {
        return adProvider.getCreative();
    }

    @NonNull
    @Override
    public AdFormatConfig getAdFormatInfo() {
        // The format config is always requested for INTERSTITIAL, whatever ad the provider holds.
        return adInfo.getFormatConfig(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getAdPlacement() {
        return adInfo.getAdPlacement();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdkName() {
        return adInfo.getAdSdk();
    }

    @NonNull
    @Override
    public AdSdk getAdNetwork() {
        // The network is reported as CHARTBOOST regardless of adInfo, and this value also selects
        // the description below.
        return AdSdk.CHARTBOOST;
    }

    @NonNull
    @Override
    public AdType getAdType() {
        return adProvider != null ? adProvider.getAdType() : AdType.UNKNOWN;
    }

    @NonNull
    @Override
    public String getAdDescription(@Nullable Object adObject) {
        String description = adInfo.getDescription(getAdSdkName(), getAdNetwork());
        // An empty description from the ad info counts as missing, so the provider's description
        // is used.
        return description != null && !description.isEmpty() ? description : adProvider.getDescription();
    }

    @Override
    public void releaseResources() {
        // The base wrapper is released first, then the provider, then the ad info.
        super.releaseResources();
        adProvider.release();
        adInfo.release();
    }
}

/*
 * Wraps an ad object together with its provider data, so that the engine's AdController queries
 * are answered from two sources. Placement, ad unit and mediation SDK come from adInfo, while the
 * creative id, impression id, subtitle, description and ad type come from adProvider. The ad
 * itself is held only through a weak reference. loadAd asks the provider to refresh, and
 * onAdLoaded feeds the provider either the given Activity or the stored ad. releaseResources
 * clears base state first and then releases both sources.
 */
package p.haeg.adapter;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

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
        adProvider.refresh();
    }

    @Override
    public @Nullable AdDataHolder<?> getAdInfo() {
        return adProvider;
    }

    public @Nullable AdType2 getInfoProvider() {
        return infoProvider;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // An Activity argument takes priority and any other argument is ignored. Otherwise
        // getAdObject() is used, and when that is also null nothing is loaded.
        if (ad instanceof Activity) {
            adProvider.loadData(new WeakReference<>(ad));
        } else if (getAdObject() != null) {
            adProvider.loadData(new WeakReference<>(getAdObject()));
        }
    }

    @Nullable
    public String getAdSubtitle() {
        return adProvider.appName;
    }

    @Nullable
    public String getAdIdentifier() {
        return adProvider.getImpressionId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adProvider.getCreativeId();
    }

    @NonNull
    public AdFormatConfig getAdFormatInfo() {
        // Always asks for the INTERSTITIAL format config, whatever kind of ad is wrapped.
        return adInfo.getAdFormatConfig(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getPlacement() {
        return adInfo.getPlacementId();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getAdSdk();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        // The network is reported as CHARTBOOST regardless of adInfo.
        return AdSdk.CHARTBOOST;
    }

    @NonNull
    @Override
    public AdType getAdType() {
        // Falls back to UNKNOWN when no provider is set.
        return adProvider != null ? adProvider.getAdType() : AdType.UNKNOWN;
    }

    @NonNull
    @Override
    public String formatPayload(@Nullable Object adObject) {
        // A non-empty "description" extra overrides the provider's text. A null or empty extra
        // falls back to adProvider.description.
        String description = adInfo.getExtraData("description");
        return description != null && !description.isEmpty() ? description : adProvider.description;
    }

    @Override
    public void releaseResources() {
        // Base state is released first, then the provider, then the ad info.
        super.releaseResources();
        adProvider.release();
        adInfo.release();
    }
}

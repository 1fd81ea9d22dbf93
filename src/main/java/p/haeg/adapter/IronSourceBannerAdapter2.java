/*
 * Wraps an IronSource banner view through a weak reference and an IronSourceBannerHelper built
 * from the banner config, mediating SDK, BANNER format and ad unit id. Loading, stopping and
 * creative lookup go through the helper. Releasing detaches the view's hierarchy listener, drops
 * the reference, and releases both helper and params.
 */
package p.haeg.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceBannerAdapter2 extends BaseAdWrapper implements AdController {

    @NonNull
    public final WeakReference<Object> adViewRef;

    @NonNull
    public final MediatorExtraData adParams;

    public final IronSourceBannerHelper bannerHelper;

    public IronSourceBannerAdapter2(Object adView, @NonNull MediatorExtraData adParams, IronSourceBannerConfig bannerConfig) {
        this.adViewRef = new WeakReference<>(adView);
        this.adParams = adParams;
        bannerHelper = new IronSourceBannerHelper(bannerConfig, adParams.getMediatorSdk(), AdFormat.BANNER, adParams.getAdUnitId()) ;
    }

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        // Ignores the argument and loads from the view given to the constructor, which may already
        // have been collected.
        bannerHelper.loadData(adViewRef);
    }

    @Override
    public void releaseResources() {
        // Only a ViewGroup has a hierarchy listener to clear. Once the reference is cleared,
        // getContainer returns null.
        if (adViewRef.get() != null && adViewRef.get() instanceof ViewGroup){
            ((ViewGroup) adViewRef.get()).setOnHierarchyChangeListener(null);
        }
        adViewRef.clear();
        bannerHelper.release();
        adParams.release();
    }

    @Override
    public void stopAd() {
        bannerHelper.clearData();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return bannerHelper.getCreativeId();
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return bannerHelper;
    }

    /**
     * Does nothing, and neither does onAdHidden.
     */
    public void attachActivity(Activity activity) {
    }

    public void onAdHidden() {
    }

    @Nullable
    public String getPlacementName() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.IRONSOURCE;
    }

    @Nullable
    public String getAdSubtype() {
        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adParams.getAdUnitId();
    }

    @Nullable
    @Override
    public String getPlacement() {
        return adParams.getPlacementId();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return adViewRef.get() instanceof ViewGroup ? (ViewGroup) adViewRef.get() : null;
    }

    @NonNull
    @Override
    public AdFormatConfig getFormat() {
        return adParams.getAdFormatConfig(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return adParams.getMediatorSdk();
    }
}

package p.haeg.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Lifecycle wrapper for an InMobi native ad. Data is read through InMobiNativeLoader, and ad unit
 * and format details come from the mediator data.
 */
public class InMobiNativeAd extends AdLifecycleBase {
    public final InMobiNativeLoader nativeAdWrapper;
    public final MediatorExtraData adData;

    /**
     * mediatedAd is not stored. The loader is built from the registered INMOBI/NATIVE object,
     * which must be an InMobiNativeSource or the cast throws.
     */
    public InMobiNativeAd(@NonNull Object mediatedAd, @NonNull MediatorExtraData baseAdData) {
        this.adData = baseAdData;
        this.nativeAdWrapper = new InMobiNativeLoader((InMobiNativeSource) AdapterManager.getInstance().getAdapterObject(AdSdk.INMOBI, AdFormat.NATIVE), baseAdData.getMediationSdk(), AdFormat.NATIVE, AdCidType.INMOBI_NATIVE_JSON);
    }

    @Override
    public void load() {
        // load only clears the loader's state. Extraction happens in onAdLoaded.
        nativeAdWrapper.onReleased();
    }

    @Override
    public AdType2 getAdTypeValue() {
        return AdType2.NATIVE_AD;
    }

    @Nullable
    @Override
    public String getPlacement() {
        return nativeAdWrapper.getPlacement();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Nullable
    @Override
    public String getContentUrl() {
        return nativeAdWrapper.getContentUrl();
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

    @Override
    public void prepare() {

    }

    @NonNull
    @Override
    public AdFormatConfig getFormatConfig() {
        return adData.getFormatConfig(AdFormat.NATIVE);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adData.getMediationSdk();
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Nullable
    @Override
    public AdDataHolder getDataHolder() {
        return nativeAdWrapper;
    }

    @Override
    public void onAdLoaded(@Nullable Object defaultValue) {
        // The loader gets a weak reference, so it cannot keep the ad alive.
        nativeAdWrapper.loadAdData(new WeakReference<>(defaultValue));
    }

    @NonNull
    @Override
    public String getAdData(@Nullable Object defaultValue) {
        return nativeAdWrapper.getAdData();
    }

    @Override
    public void releaseResources() {
        nativeAdWrapper.release();
        // The loader is released before the shared mediator data.
        adData.release();
    }

    @Nullable
    @Override
    public ViewGroup getAdContainer() {
        return null;
    }
}

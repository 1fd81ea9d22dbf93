/*
 * Controller for a native ad of AdSdk.INMOBI. Ad metadata comes from MediatorExtraData. Ad content
 * comes from an InMobiNativeLoader built with the native config held by AdapterManager. onAdLoaded
 * feeds the ad object to the loader, formatPayload returns the loader's data and loadAd clears it.
 * releaseResources releases both.
 */
package p.haeg.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiNativeAd extends BaseAdWrapper implements AdController {
    public final InMobiNativeLoader nativeAdWrapper;
    public final MediatorExtraData adData;

    public InMobiNativeAd(@NonNull Object mediatedAd, @NonNull MediatorExtraData baseAdData) {
        this.adData = baseAdData;
        // The cast throws if AdapterManager holds another type for INMOBI and NATIVE.
        this.nativeAdWrapper = new InMobiNativeLoader((InMobiNativeSource) AdapterManager.getInstance().getAdapterObject(AdSdk.INMOBI, AdFormat.NATIVE), baseAdData.getMediatorSdk(), AdFormat.NATIVE, AdCidType.INMOBI_NATIVE_JSON);
    }

    @Override
    public void loadAd() {
        // Clears earlier data so that the next onAdLoaded starts from empty.
        nativeAdWrapper.clearData();
    }

    public AdType2 getAdTypeValue() {
        return AdType2.NATIVE_AD;
    }

    @Nullable
    @Override
    public String getPlacement() {
        return adData.getPlacementId();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.INMOBI;
    }

    @Nullable
    public String getContentUrl() {
        // No config section names a content URL in the InMobi native JSON.
        return null;
    }

    @NonNull
    @Override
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

    public void prepare() {

    }

    @NonNull
    @Override
    public AdFormatConfig getFormat() {
        // Reads the format config from the extra data, asking for NATIVE.
        return adData.getAdFormatConfig(AdFormat.NATIVE);
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return adData.getMediatorSdk();
    }

    public void attachActivity(Activity activity) {

    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return nativeAdWrapper;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // Wrapped in a weak reference so the loader does not keep the ad object alive.
        nativeAdWrapper.loadData(new WeakReference<>(adObject));
    }

    @NonNull
    @Override
    public String formatPayload(@Nullable Object adObject) {
        // The argument is ignored; the payload is whatever the last loadData produced.
        return nativeAdWrapper.getAdData();
    }

    @Override
    public void releaseResources() {
        // Releases both the loader and the extra data; the object should not be used after this.
        nativeAdWrapper.release();
        adData.release();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return null;
    }
}

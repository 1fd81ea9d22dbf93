package p.haeg.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class NativeAdWrapper extends AdLifecycleBase {

    public final NativeAdHelper nativeAd;
    public final MediatorExtraData adUnit;
    public final AdSdk sdk;

    public NativeAdWrapper(AdSdk mediationAdSource, MediatorExtraData adUnit, NativeAdReflectionIds ids) {
        this.sdk = mediationAdSource;
        this.adUnit = adUnit;
        // The helper uses the SDK from adUnit for reflection, which can differ from the mediation
        // source kept in sdk.
        this.nativeAd = new NativeAdHelper(this.adUnit.getAdSdk(),
                AdFormat.NATIVE, ids);
    }

    @Nullable
    @Override
    public AdDataHolder getAdHelper() {
        return nativeAd;
    }

    @Override
    public void load() {
        nativeAd.load();
    }

    @Override
    public AdType2 getAdType() {
        // Checked at call time, so the result can change after the ad is set.
        return nativeAd.hasVideo() ? AdType2.UNIFIED_NATIVE_AD_WITH_VIDEO : AdType2.UNIFIED_NATIVE_AD;
    }

    @Nullable
    @Override
    public String getBodyText() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return sdk;
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @Nullable
    @Override
    public String getAdUnitName() {
        return adUnit.getAdUnitName();
    }

    @Nullable
    @Override
    public ViewGroup getAdContainer() {
        return null;
    }

    @Nullable
    @Override
    public String getAdvertiser() {
        return null;
    }

    @NonNull
    @Override
    public AdFormatConfig getAdFormatConfig () {
        return adUnit.getAdFormatConfig(AdFormat.NATIVE);
    }

    @NonNull
    @Override
    public AdSdk getNetworkSdk() {
        return adUnit.getAdSdk();
    }

    @Override
    public void onDetached() {

    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // Only a weak reference is kept, so the ad may be collected and the helper may then find
        // it gone.
        nativeAd.setAd((new WeakReference<>(ad)));
    }

    @Override
    public void onAttach(Activity activity) {

    }

    @Override
    public void releaseResources() {
        nativeAd.releaseResources();
        // Both the helper and the ad unit are released; the wrapper is not meant to be used
        // afterwards.
        adUnit.releaseResources();
    }

    @Override
    @NonNull
    public String describeAd(@Nullable Object adReference) {
        return nativeAd.describeAd(adReference);
    }
}

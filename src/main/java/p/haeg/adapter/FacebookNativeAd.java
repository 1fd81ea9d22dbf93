package p.haeg.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Facebook native ad tracked only through its JSON holder; it has no container, extra or JSON data
 * of its own.
 */
public class FacebookNativeAd extends AdLifecycleBase {
    public final NativeAdHolder nativeData;
    public final MediatorExtraData adData;

    public FacebookNativeAd(MediatorExtraData adData) {
        this.adData = adData;
        this.nativeData = new NativeAdHolder(adData.getAdSdk(), AdFormat.NATIVE, AdCidType.FACEBOOK_NATIVE_JSON);
    }

    @Override
    public AdType2 getAdType() {
        return AdType2.NATIVE_AD;
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdHolder() {
        return nativeData;
    }

    @Override
    public void startLoad() {
        nativeData.load();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // The ad source is always reported as Facebook, while getNetworkSdk reports the mediating
        // SDK from adData.
        return AdSdk.FACEBOOK;
    }

    @NonNull
    @Override
    public String getAdMarkup(@Nullable Object adObject) {
        return nativeData.getJson();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return nativeData.getId();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    @Override
    public String getAdPlacementId() {
        return adData.getPlacementId();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Nullable
    @Override
    public String getExtraData() {
        return null;
    }

    @Nullable
    @Override
    public String getJsonData() {
        return null;
    }

    @Override
    public void detach() {
    }

    @NonNull
    @Override
    public AdInfo getAdInfo() {
        return adData.createAdResult(AdFormat.NATIVE);
    }

    @NonNull
    @Override
    public AdSdk getNetworkSdk() {
        return adData.getAdSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // Only a weak reference to the loaded object is passed on, so this wrapper does not keep
        // it alive.
        nativeData.updateFromView(new WeakReference<>(adObject));
    }

    @Override
    public void onActivityAttached(Activity activity) {
    }

    /**
     * Both holders are released; the object is not usable for markup afterwards.
     */
    @Override
    public void releaseResources() {
        nativeData.release();
        adData.release();
    }
}

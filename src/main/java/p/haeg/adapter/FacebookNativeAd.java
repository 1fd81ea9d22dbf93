/*
 * Presents a Facebook native ad to the adapter layer by pairing mediation details in adData with
 * creative data collected in a NativeAdHolder. onAdLoaded hands the loaded ad to the holder, after
 * which formatPayload and getCreativeId read from it. loadAd clears the holder before a new load.
 * The container, extra data and JSON data are always null here, and showAd and stopAd do nothing.
 * releaseResources releases both the holder and adData.
 */
package p.haeg.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookNativeAd extends BaseAdWrapper implements AdController {
    public final NativeAdHolder nativeData;
    public final MediatorExtraData adData;

    public FacebookNativeAd(MediatorExtraData adData) {
        this.adData = adData;
        // The holder takes its SDK from adData, while getSdk always reports FACEBOOK;
        // getMediationSdk returns adData's value.
        this.nativeData = new NativeAdHolder(adData.getAdSdk(), AdFormat.NATIVE, AdCidType.FACEBOOK_NATIVE_JSON);
    }

    public AdType2 getAdTypeValue() {
        return AdType2.NATIVE_AD;
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return nativeData;
    }

    @Override
    public void loadAd() {
        nativeData.clearData();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.FACEBOOK;
    }

    @NonNull
    @Override
    public String formatPayload(@Nullable Object adObject) {
        // adObject is ignored; the result is whatever JSON the holder gathered at the last
        // onAdLoaded.
        return nativeData.getJson();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return nativeData.getCreativeId();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    @Override
    public String getPlacement() {
        return adData.getPlacementId();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Nullable
    public String getExtraData() {
        return null;
    }

    @Nullable
    public String getJsonData() {
        return null;
    }

    @Override
    public void stopAd() {
    }

    @NonNull
    public AdFormatConfig getFormatConfig() {
        return adData.getAdFormatConfig(AdFormat.NATIVE);
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return adData.getAdSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // The weak reference keeps the holder from holding on to the ad object.
        nativeData.loadData(new WeakReference<>(adObject));
    }

    @Override
    public void showAd(Activity activity) {
    }

    @Override
    public void releaseResources() {
        nativeData.release();
        adData.release();
    }
}

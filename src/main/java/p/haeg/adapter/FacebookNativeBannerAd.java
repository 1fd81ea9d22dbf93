/*
 * Wraps a Facebook native banner shown through a mediation SDK. Ad metadata such as the SDK, ad
 * unit and placement is read from the MediatorExtraData passed in. Ad content lives in a
 * NativeAdHolder keyed by the mediation SDK, the native format and the Facebook native banner JSON
 * key. onAdLoaded hands the ad object to the holder, which then supplies the ad info, creative id
 * and payload. loadAd and releaseResources both clear the holder, and releaseResources also
 * releases the ad source.
 */
package p.haeg.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookNativeBannerAd extends BaseAdWrapper implements AdController {

    public final MediatorExtraData adSource;
    public final NativeAdHolder nativeAdHolder;

    public FacebookNativeBannerAd(MediatorExtraData adSource) {
        super();
        this.adSource = adSource;
        // The holder is keyed by the mediation SDK taken from adSource, while getSdk reports
        // Facebook.
        nativeAdHolder = new NativeAdHolder(adSource.getAdSdk(), AdFormat.NATIVE, AdCidType.FACEBOOK_NATIVE_BANNER_JSON);
    }

    @Override
    public void loadAd() {
        // Clearing on load drops data from any previous ad, so the holder fills only once
        // onAdLoaded delivers the new ad.
        nativeAdHolder.clearData();
    }

    @Override
    public void showAd(Activity activityRef) {
        //not used in this adapter
    }

    public void onAdDismissed() {
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // Passing a weak reference keeps the holder from holding the ad object alive.
        nativeAdHolder.loadData(new WeakReference<>(ad));
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return nativeAdHolder;
    }

    @NonNull
    @Override
    public String formatPayload(@Nullable Object result) {
        // The payload comes from the parsed ad JSON, not from the result argument, which is
        // ignored.
        return nativeAdHolder.getJson();
    }

    public AdType2 getAdTypeValue() {
        return AdType2.NATIVE_BANNER_AD;
    }

    @Nullable
    public String getVideoUrl() {
        return null;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return nativeAdHolder.getCreativeId();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.FACEBOOK;
    }

    @NonNull
    public AdFormatConfig getBannerAd() {
        // The banner format config is looked up here even though the holder was built for the
        // native format.
        return adSource.getAdFormatConfig(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return adSource.getAdSdk();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adSource.getAdUnitId();
    }

    @Nullable
    @Override
    public String getPlacement() {
        return adSource.getPlacementId();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Nullable
    public String getClickUrl() {
        return null;
    }

    @Override
    public void releaseResources() {
        nativeAdHolder.clearData();
        // The holder is cleared before the ad source is released.
        adSource.release();
    }
}

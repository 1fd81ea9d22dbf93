/*
 * Adapts a mediated native ad to the ad-controller interface. Identity data comes from the
 * MediatorExtraData unit, while ad content lives in a NativeAdHelper: loadAd clears it, onAdLoaded
 * fills it, and releaseResources clears it again along with the unit. Several text and view
 * getters return null, and the show and stop hooks do nothing.
 */
package p.haeg.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class NativeAdWrapper extends BaseAdWrapper implements AdController {

    public final NativeAdHelper nativeAd;
    public final MediatorExtraData adUnit;
    /**
     * The mediation source passed in, which can differ from adUnit.getAdSdk() used by the helper
     * and by getMediationSdk.
     */
    public final AdSdk sdk;

    public NativeAdWrapper(AdSdk mediationAdSource, MediatorExtraData adUnit, AdmobGamNativeAdReflectionIds ids) {
        this.sdk = mediationAdSource;
        this.adUnit = adUnit;
        // The helper is built with the unit's SDK, not the constructor's mediation source.
        this.nativeAd = new NativeAdHelper(this.adUnit.getAdSdk(),
                AdFormat.NATIVE, ids);
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return nativeAd;
    }

    @Override
    public void loadAd() {
        nativeAd.clear();
    }

    public AdType2 getAdTypeValue() {
        // Video presence picks the type: hasVideo true gives UNIFIED_NATIVE_AD_WITH_VIDEO,
        // otherwise UNIFIED_NATIVE_AD.
        return nativeAd.hasVideo() ? AdType2.UNIFIED_NATIVE_AD_WITH_VIDEO : AdType2.UNIFIED_NATIVE_AD;
    }

    @Nullable
    public String getBodyText() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return sdk;
    }

    @Nullable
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
        return adUnit.getMediationUnitId();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Nullable
    public String getAdvertiser() {
        return null;
    }

    @NonNull
    @Override
    public AdFormatConfig getFormat() {
        return adUnit.getAdFormatConfig(AdFormat.NATIVE);
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return adUnit.getAdSdk();
    }

    @Override
    public void stopAd() {

    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // A weak reference lets the helper read the ad without keeping it alive.
        nativeAd.loadData((new WeakReference<>(ad)));
    }

    @Override
    public void showAd(Activity activity) {

    }

    @Override
    public void releaseResources() {
        nativeAd.clear();
        adUnit.release();
    }

    @Override
    @NonNull
    public String formatPayload(@Nullable Object adReference) {
        String markup = nativeAd.resolveMarkup(adReference);
        // Null markup becomes an empty string so the NonNull return holds.
        return markup != null ? markup : "";
    }
}

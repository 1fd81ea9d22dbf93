/*
 * Wraps a banner ad from AdSdk.MINTEGRAL. The ad object is held only through a weak reference.
 * Creative id, request id and name lookups go to a MintegralBannerHolder built from the given
 * MintegralAdHolder. Ad unit, tag, container, format handler and mediation SDK come from
 * MediatorExtraData. onAdLoaded hands the loaded ad to the holder as a new weak reference.
 * releaseResources detaches the listener, clears the reference, then releases the holder and the
 * params.
 */
package p.haeg.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MintegralBannerAd extends BaseBannerAd {

    /**
     * Weak, so this wrapper does not keep the ad alive; get() may return null once the ad is
     * collected.
     */
    public final WeakReference<Object> adRef;

    public final MintegralBannerHolder bannerAd;

    @NonNull
    public final MediatorExtraData adParams;

    public MintegralBannerAd(Object ad, @NonNull MediatorExtraData adParams, @NonNull MintegralAdHolder adHolder) {
        this.adRef = new WeakReference<>(ad);
        this.adParams = adParams;
        this.bannerAd = new MintegralBannerHolder(
                adHolder,
                adParams.getMediationSdk(),
                AdFormat.BANNER,
                AdCidType.MINTEGRAL_BANNER_OBJECT
        );
    }

    @Override
    public void stopAd() {
        bannerAd.stop();
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Nullable
    @Override
    public AdDataHolder getAdHolder() {
        return bannerAd;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return bannerAd.getCreativeId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Nullable
    @Override
    public String getRequestId() {
        return bannerAd.getRequestId();
    }
    @NonNull
    @Override
    public String getAdUnitId() {
        return adParams.getAdUnitId();
    }

    @Nullable
    @Override
    public String getAdUnitName(@Nullable Object parent) {
        // Uses the mediator's ad unit when it is non-empty, otherwise the holder's name; the
        // parent argument is ignored.
        return !TextUtils.isEmpty(adParams.getAdUnit(getSdkType(), getAdSdk())) ? adParams.getAdUnit(getSdkType(), getAdSdk()) : bannerAd.getName();
    }
    @Nullable
    @Override
    public String getAdTag() {
        return adParams.getAdTag();
    }
    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Null unless the mediator's ad view is a ViewGroup.
        return adParams.getAdView() instanceof ViewGroup ? (ViewGroup) adParams.getAdView() : null;
    }

    @Override
    public void onPause() {

    }

    @NonNull
    @Override
    public AdFormatHandler getAdFormatHandler() {
        return adParams.getFormatHandler(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getSdkType() {
        return adParams.getMediationSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        bannerAd.setAdRef(new WeakReference<>(ad));
    }

    @Override
    public void releaseResources() {
        // The hierarchy listener is cleared only while the ad is still reachable and is a
        // ViewGroup.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }

        adRef.clear();

        bannerAd.release();

        // Released last, after the holder.
        adParams.release();
    }
}

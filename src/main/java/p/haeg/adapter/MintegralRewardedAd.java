/*
 * Wraps a Mintegral rewarded ad for the verification pipeline and keeps only a weak reference to
 * the ad. Unit id, tag, view, format config and network SDK come from the MediatorExtraData passed
 * in. Placement id, markup, ad type and collected data come from a MintegralAdapterHelper. prepare
 * initializes the helper, and onAdLoaded makes it collect data through a weak context reference.
 * releaseResources runs the base cleanup, then clears the helper and releases the extra data.
 */
package p.haeg.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MintegralRewardedAd extends BaseAdWrapper implements AdController {

    public final MediatorExtraData adWrapper;
    public final MintegralAdapterHelper adapterHelper;

    public MintegralRewardedAd(Object ad, MediatorExtraData adWrapper, MintegralConfig networkHelper) {
        // Held weakly so this wrapper does not keep the ad object reachable.
        this.setReference(new WeakReference<Object>(ad));
        this.adWrapper = adWrapper;
        adapterHelper = new MintegralAdapterHelper(networkHelper, adWrapper.getAdSdk(), AdFormat.REWARDED, AdCidType.MINTEGRAL_REWARDED_OBJECT);
    }

    @Nullable
    @Override
    public String getAdIdentifier(@Nullable Object contextData) {
        // Uses the id resolved by the extra data when it is non-empty, otherwise the helper's
        // fallback; resolveAdId is called a second time when it succeeds.
        return !TextUtils.isEmpty(adWrapper.resolveAdId(getNetworkSdk(), getSdk())) ? adWrapper.resolveAdId(getNetworkSdk(), getSdk()) : adapterHelper.getFallbackAdId();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adapterHelper.getPlacementId();
    }

    @Override
    public void prepare() {
        adapterHelper.init();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        // Fixed value, while getNetworkSdk reports whatever SDK the extra data carries.
        return AdSdk.MINTEGRAL;
    }

    @Nullable
    @Override
    public AdDataHolder getAdData() {
        return adapterHelper;
    }

    @Nullable
    @Override
    public String getMediatorData() {
        return null;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return adapterHelper.getAdMarkup();
    }

    @Nullable
    @Override
    public AdJsonType getAdJsonType() {
        return AdJsonType.REWARDED_AD_JSON;
    }

    @Override
    public AdType getAdType() {
        return adapterHelper.getDetectedAdType();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adWrapper.getUnitId();
    }

    @Nullable
    @Override
    public String getTag() {
        return adWrapper.getTagData();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Any view that is not a ViewGroup, or a missing view, gives null.
        return adWrapper.getView() instanceof ViewGroup ? (ViewGroup) adWrapper.getView() : null;
    }

    @NonNull
    @Override
    public AdFormatConfig getFormatConfig() {
        return adWrapper.configFor(AdFormat.REWARDED);
    }

    @NonNull
    @Override
    public AdSdk getNetworkSdk() {
        return adWrapper.getAdSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object context) {
        adapterHelper.collect(new WeakReference<Object>(context));
    }

    @Override
    public void releaseResources() {
        // Base cleanup first, then the helper's collected data, then the extra data.
        super.releaseResources();
        adapterHelper.clear();
        adWrapper.release();
    }
}

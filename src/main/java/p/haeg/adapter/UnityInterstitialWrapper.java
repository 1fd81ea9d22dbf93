package p.haeg.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Wrapper for a Unity interstitial; bidding is off and no creative id is reported.
 */
public class UnityInterstitialWrapper extends BaseAdWrapper {
    public final MediatorExtraData adUnitConfig;
    public final ReferenceHolder referenceHolder;

    @Override
    public boolean isBiddingEnabled() {
        return false;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    public UnityInterstitialWrapper(Object obj, MediatorExtraData mediatorExtraData) {
        a(new WeakReference<>(obj));
        this.adUnitConfig = mediatorExtraData;
        this.referenceHolder = new ReferenceHolder(mediatorExtraData.i());
    }

    /**
     * The ad id configured for this network and SDK wins; only when it is empty is the passed
     * object stored in the reference holder and its id read from there.
     */
    @NonNull
    @Override
    public String getAdId(@Nullable Object obj) {
        if (!TextUtils.isEmpty(this.adUnitConfig.a(getNetwork(), getSdk()))) {
            return adUnitConfig.a(getNetwork(), getSdk());
        }
        // A weak reference keeps the holder from keeping the ad object alive.
        referenceHolder.a(new WeakReference<>(obj));
        return this.referenceHolder.b();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        referenceHolder.a(new WeakReference<>(adObject));
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        referenceHolder.c();
        adUnitConfig.k();
    }

    @Override
    public void onDestroy() {
        referenceHolder.a();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return referenceHolder.a(this.p());
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.UNITY;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return this.adUnitConfig.d();
    }

    @Nullable
    @Override
    public String getAdUnitName() {
        return this.adUnitConfig.e();
    }

    @NonNull
    @Override
    public AdFormatConfig getAdFormatConfig() {
        return this.adUnitConfig.a(AdFormat.INTERSTITIAL);
    }

    @NonNull
    @Override
    public AdSdk getNetwork() {
        return this.adUnitConfig.i();
    }

    @Nullable
    @Override
    public AdDataHolder getListener() {
        return referenceHolder;
    }

}

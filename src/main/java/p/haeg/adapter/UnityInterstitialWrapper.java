/*
 * Controller for an interstitial ad. It keeps the ad through a weak reference and takes ids,
 * placement and mediator SDK from the mediator data. Creative details live in a ReferenceHolder,
 * which onAdLoaded and formatPayload fill from the ad object and stopAd clears. releaseResources
 * releases both the holder and the mediator data.
 */
package p.haeg.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class UnityInterstitialWrapper extends BaseAdWrapper implements AdController {
    public final MediatorExtraData adUnitConfig;
    public final ReferenceHolder referenceHolder;

    public boolean isBiddingEnabled() {
        return false;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    public UnityInterstitialWrapper(Object adObject, MediatorExtraData mediatorExtraData) {
        setAdRef(new WeakReference<>(adObject));
        this.adUnitConfig = mediatorExtraData;
        this.referenceHolder = new ReferenceHolder(mediatorExtraData.getMediatorSdk());
    }

    @NonNull
    @Override
    public String formatPayload(@Nullable Object adObject) {
        // A non-empty ad id from the mediator data wins; otherwise the holder is reloaded from the
        // given object and its creative id is returned.
        if (!TextUtils.isEmpty(this.adUnitConfig.getAdId())) {
            return adUnitConfig.getAdId();
        }
        referenceHolder.loadData(new WeakReference<>(adObject));
        return this.referenceHolder.getCreativeId();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        referenceHolder.loadData(new WeakReference<>(adObject));
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        referenceHolder.release();
        adUnitConfig.release();
    }

    @Override
    public void stopAd() {
        referenceHolder.clearData();
    }

    @Nullable
    @Override
    public String getPlacement() {
        return adUnitConfig.getPlacementId();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.UNITY;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return this.adUnitConfig.getAdUnitId();
    }

    @Nullable
    @Override
    public String getAdUnitName() {
        return this.adUnitConfig.getMediationUnitId();
    }

    @NonNull
    public AdFormatConfig getAdFormatConfig() {
        // Falls back to a new interstitial config when the mediator data has none, so this never
        // returns null.
        return this.adUnitConfig.getAdFormatConfig() != null ? this.adUnitConfig.getAdFormatConfig() : new AdFormatConfig(AdFormat.INTERSTITIAL);
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return this.adUnitConfig.getMediatorSdk();
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        // Returns the same holder that onAdLoaded fills; AdLoaderBase passes it to
        // dataParser.toJsonWithData, so the parameters reflect the last loaded ad.
        return referenceHolder;
    }

}

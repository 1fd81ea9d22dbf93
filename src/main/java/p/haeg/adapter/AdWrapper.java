/*
 * Wraps a mediated ad object, held only by weak reference, together with its mediation config and
 * a VideoAdResponse holder that supplies the markup, ad id, type and other ad data. Loading the ad
 * or collecting data hands the object to the holder. Release clears the holder and then the config
 * after the base class has released.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AdWrapper extends BaseAdWrapper implements AdController {

    public final MediatorExtraData adConfig;
    public final AdType2 adObjectType;
    public final VideoAdResponse adStateHolder;

    public @Nullable AdDataHolder getAdInfo() {
        return adStateHolder;
    }

    @Nullable
    public String getAdDomain(@Nullable String url) {
        return adStateHolder.getAdId();
    }

    public AdWrapper(@Nullable Object adObject, @NonNull MediatorExtraData adConfig, @Nullable AdType2 adObjectType, @NonNull VideoAdResponse adStateHolder) {
        // Held weakly so the wrapper does not keep the ad object alive.
        setAdRef(new WeakReference<>(adObject));
        this.adConfig = adConfig;
        this.adObjectType = adObjectType;
        this.adStateHolder = adStateHolder;
    }

    public void collectAdData() {
        adStateHolder.loadData(new WeakReference<>(getAdObject()));
    }

    public AdType2 getListener() {
        return adObjectType;
    }

    @Nullable
    public String getAdMarkup() {
        // The markup is the holder's HTML value.
        return adStateHolder.getHtml();
    }

    @NonNull
    public AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    @Nullable
    public String getCreativeId() {
        return null;
    }

    public AdType getAdType() {
        return adStateHolder.getAdType();
    }

    @NonNull
    public String getAdUnitId() {
        return adConfig.getMediationUnitId();
    }

    @Nullable
    public String getAdMetadata() {
        return adConfig.getMetadata();
    }

    @Nullable
    public String getNetworkName() {
        return adStateHolder.getXml();
    }

    @NonNull
    public AdFormatConfig getAdConfig() {
        // Falls back to an interstitial format config when the mediation data carries none, so
        // callers never get null.
        return adConfig.getAdFormatConfig() != null ? adConfig.getAdFormatConfig() : new AdFormatConfig(AdFormat.INTERSTITIAL);
    }

    @NonNull
    public AdSdk getSdk() {
        return adConfig.getMediatorSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        adStateHolder.loadData(new WeakReference<>(adObject));
    }

    @Override
    public void releaseResources() {
        // The base release runs first, then the holder and config are cleared.
        super.releaseResources();
        adStateHolder.clearData();
        adConfig.release();
    }
}

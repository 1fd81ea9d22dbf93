/*
 * Wraps one Mintegral interstitial for verification, holding the ad itself weakly. The mediator
 * data supplies the unit, placement, container, format and mediation SDK. MintegralAdData parses
 * the ad in onAdLoaded and supplies markup, ids and media type. destroy releases only the parsed
 * data, while releaseResources clears it and also releases the mediator data.
 */
package p.haeg.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MintegralInterstitialAd extends BaseAdWrapper implements AdController {

    public final MediatorExtraData adView;
    public final MintegralAdData adHandler;

    public MintegralInterstitialAd(Object ad, MediatorExtraData adHandle, AdDispatcher dispatcher) {
        this.setAdRef(new WeakReference<>(ad));
        this.adView = adHandle;
        this.adHandler = new MintegralAdData(dispatcher, adHandle.getMediationSdk(), AdFormat.INTERSTITIAL, AdCidType.MINTEGRAL_INTERSTITIAL_OBJECT);
    }

    @Override
    public void destroy() {
        adHandler.release();
    }

    @Override
    public @Nullable AdDataHolder getAdHandler() {
        return adHandler;
    }

    @Override
    public @Nullable AdHtmlType getAdTypeKey() {
        return AdHtmlType.INTERSTITIAL_AD_JSON;
    }

    @Override
    public @Nullable String getAdKey() {
        return adHandler.getMarkup();
    }

    @Override
    public @NonNull AdSdk getSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public @Nullable String getCreativeId() {
        return adHandler.getAdId();
    }

    @Override
    public AdType getAdType() {
        return adHandler.getMediaType();
    };

    @Override
    public @NonNull String getAdUnitId() {
        return adView.getAdUnitId();
    }

    @Override
    public @Nullable String getPlacementId() {
        return adView.getPlacementId();
    }

    @Override
    public @Nullable ViewGroup getContainer() {
        // Returns null when the mediator's ad view is missing or is not a ViewGroup.
        return adView.getAdView() instanceof ViewGroup ? (ViewGroup) adView.getAdView() : null;
    }

    @Override
    public @Nullable String getNetworkName() {
        return null;
    }

    @Override
    public @Nullable String getAdUnitName(@Nullable Object ad) {
        // Prefers the mediator's ad unit name and falls back to the parsed creative id when that
        // name is empty or null. getCreativeId, by contrast, returns the handler's ad id.
        return !TextUtils.isEmpty(adView.getAdUnitName(getMediationSdk(), getSdk())) ? adView.getAdUnitName(getMediationSdk(), getSdk()) :  adHandler.getCreativeId() ;
    }

    @Override
    public @NonNull AdFormatConfig getFormat() {
        return adView.getFormatConfig(AdFormat.INTERSTITIAL);
    }

    @Override
    public @NonNull AdSdk getMediationSdk() {
        return adView.getMediationSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        adHandler.parseAd(new WeakReference<>(adObject));
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        adHandler.clear();
        adView.release();
    }

}

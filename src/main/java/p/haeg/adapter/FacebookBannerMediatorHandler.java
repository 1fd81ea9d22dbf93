/*
 * Gives the publisher a replacement AdListener that sits between the banner and the publisher's
 * own listener. When the loaded ad is the banner held in contextRef, state is reset and a new
 * verification adapter is created through AdNetworkFactory and told the ad has loaded. Clicks then
 * go to that adapter. Every callback is passed on afterwards to the external listener, which comes
 * from the mediation params and may be null.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

/**
 * Wraps a Facebook banner's AdListener: each load of the banner starts a check, and every event is
 * passed on to the publisher's listener.
 */
public class FacebookBannerMediatorHandler extends BaseAdAdapter<AdView> {

    public final AdListener externalListener;

    public final AdListener adListener = new AdListener() {

        @Override
        public void onError(Ad ad, AdError adError) {
            if (externalListener != null) {
                externalListener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Compared by identity, so loads of other ads that share this listener start no check.
            if (contextRef.get() == ad) {
                // Runs before the new adapter is made, on every load of the banner.
                resetState();
                AdObjectHolder result = AdNetworkFactory.INSTANCE.createAdapterForSdk(
                        createAdSession(contextRef.get(), createAdInfo(contextRef.get()), AdSdk.FACEBOOK.getName()));
                if (!handleNoAdNetwork(result, AdFormat.BANNER)) {
                    adapter = result.getMediatedAd();
                    if (adapter != null) {
                        adapter.onAdLoaded(result.getWeakRef().get());
                    }
                }
            }
            // Forwarded after the check, so the check starts before the publisher's code runs.
            if (externalListener != null) {
                externalListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Before a successful load, adapter is null and the click is only forwarded.
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (externalListener != null) {
                externalListener.onLoggingImpression(ad);
            }
        }
    };

    public FacebookBannerMediatorHandler(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // A null listener stays null. A listener of another type throws ClassCastException here.
        this.externalListener = (AdListener) mediationParams.getAdListener();
    }

    @Override
    public void initAd() {
    }

    @Override
    public void loadAd() {
    }

    @NonNull
    public MediatorExtraData createAdInfo(AdView adView) {
        // The placement id serves as the ad unit id.
        return new MediatorExtraData(AdSdk.FACEBOOK, adView, AdFormat.BANNER, adView.getPlacementId());
    }

    @Nullable
    @Override
    public Object getAdView() {
        // The publisher loads the banner with this listener in place of its own.
        return adListener;
    }
}

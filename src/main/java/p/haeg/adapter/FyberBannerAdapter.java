/*
 * Gives the publisher a replacement BannerListener that sits between the Fyber banner and the
 * publisher's own listener. Each onLoad resets state, builds mediator data with the callback's
 * placement id as the ad unit, and creates a verification adapter through AdNetworkFactory. Clicks
 * then go to that adapter. Every callback is forwarded afterwards to the external listener, which
 * may be null.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;

/**
 * Wraps a Fyber banner listener: each banner load in the publisher's container starts a check, and
 * every callback is passed on to the publisher's listener.
 */
public class FyberBannerAdapter extends BaseAdAdapter<FyberBannerWrapper> {

    public final BannerListener externalListener;

    public final BannerListener bannerListener = new BannerListener() {

        @Override
        public void onError(@NonNull String placementId, @NonNull BannerError bannerError) {
            if (externalListener != null) {
                externalListener.onError(placementId, bannerError);
            }
        }

        @Override
        public void onLoad(@NonNull String placementId) {
            // Unlike the Facebook handlers, there is no identity check here; every onLoad starts a
            // new check for the object in contextRef.
            resetState();
            // The placement id from the callback becomes the ad unit id, so refreshes under
            // another placement are reported under that placement.
            MediatorExtraData networkAd = new MediatorExtraData(AdSdk.FYBER, contextRef.get(), AdFormat.BANNER, placementId);
            AdObjectHolder result = AdNetworkFactory.INSTANCE.createAdapterForSdk(
                    createAdSession(contextRef.get(), networkAd, AdSdk.FYBER.getName()));
            if (!handleNoAdNetwork(result, AdFormat.BANNER)) {
                adapter = result.getMediatedAd();
                if (adapter != null) {
                    adapter.onAdLoaded(result.getWeakRef().get());
                }
            }
            // Forwarded after the check, so the check starts before the publisher's code runs.
            if (externalListener != null) {
                externalListener.onLoad(placementId);
            }
        }

        @Override
        public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            // Shows and request starts are only forwarded; the adapter is not told about them.
            if (externalListener != null) {
                externalListener.onShow(placementId, impressionData);
            }
        }

        @Override
        public void onClick(@NonNull String placementId) {
            // Before a load creates an adapter, the click is only forwarded.
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onClick(placementId);
            }
        }

        @Override
        public void onRequestStart(@NonNull String placementId, @NonNull String requestId) {
            if (externalListener != null) {
                externalListener.onRequestStart(placementId, requestId);
            }
        }
    };

    public FyberBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // A null listener stays null. A listener of another type throws ClassCastException here.
        externalListener = (BannerListener) mediationParams.getAdListener();
    }

    @Override
    public void initAd() {
    }

    @Override
    public void loadAd() {
    }

    @Nullable
    @Override
    public Object getAdView() {
        // The publisher sets this listener on the Fyber banner in place of its own.
        return bannerListener;
    }
}

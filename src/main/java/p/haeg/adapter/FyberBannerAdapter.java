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
        public void onError(@NonNull String s, @NonNull BannerError bannerError) {
            if (externalListener != null) {
                externalListener.onError(s, bannerError);
            }
        }

        @Override
        public void onLoad(@NonNull String s) {
            resetState();
            MediatorExtraData networkAd = new MediatorExtraData(AdSdk.FYBER, contextRef.get(), AdFormat.BANNER, s);
            AdObjectHolder result = AdNetworkFactory.INSTANCE.createAdapterForSdk(
                    createAdSession(contextRef.get(), networkAd, AdSdk.FYBER.getName()));
            if (!handleNoAdNetwork(result, AdFormat.BANNER)) {
                adapter = result.getMediatedAd();
                if (adapter != null) {
                    adapter.onAdLoaded(result.getWeakRef().get());
                }
            }
            if (externalListener != null) {
                externalListener.onLoad(s);
            }
        }

        @Override
        public void onShow(@NonNull String s, @NonNull ImpressionData impressionData) {
            if (externalListener != null) {
                externalListener.onShow(s, impressionData);
            }
        }

        @Override
        public void onClick(@NonNull String s) {
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onClick(s);
            }
        }

        @Override
        public void onRequestStart(@NonNull String s, @NonNull String requestId) {
            if (externalListener != null) {
                externalListener.onRequestStart(s, requestId);
            }
        }
    };

    public FyberBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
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

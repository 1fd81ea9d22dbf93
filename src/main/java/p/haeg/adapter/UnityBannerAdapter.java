/*
 * Intercepts a Unity BannerView's listener. At setup it saves the app's listener and installs a
 * proxy, which on load builds a fresh UnityBannerResult and feeds it the banner before forwarding;
 * other callbacks are only forwarded. Releasing restores the saved listener before the base
 * cleanup.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

import java.lang.ref.Reference;

public class UnityBannerAdapter extends BaseAdAdapter<BannerView> {

    public BannerView.IListener originalListener = null;

    public UnityBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        initAndLoad();
    }

    @Nullable
    @Override
    public Object getAdView() {
        return null;
    }


    @Override
    public void initAd() {
        // Reads contextRef without a null check, so the banner must still be referenced when this
        // runs.
        originalListener = contextRef.get().getListener();
    }

    @Override
    public void loadAd() {
        Reference<BannerView> contextRef = this.contextRef;
        // proxyListener is a field initializer, so it is already set when the constructor calls
        // initAndLoad.
        if (contextRef != null && contextRef.get() != null) {
            this.contextRef.get().setListener(proxyListener);
        }
    }

    @Override
    public void releaseResources() {
        Reference<BannerView> contextRef = this.contextRef;
        if (contextRef != null && contextRef.get() != null) {
            // Restores the listener saved in initAd, which may be null.
            this.contextRef.get().setListener(originalListener);
        }
        super.releaseResources();
    }

    public final BannerView.IListener proxyListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            // Each load replaces adapter with a new result built from this banner, which has its
            // onAdLoaded called before the app's own listener is told.
            resetState();
            adapter = new UnityBannerResult(
                    new AdNetworkParams(
                            eventsBridge,
                            createAdInfo(bannerAdView, null, null),
                            bannerAdView,
                            blockReasonHandler, ahListener,
                            null,
                            inAppBidding
                    )
            );
            adapter.onAdLoaded(bannerAdView);
            if (originalListener != null) {
                originalListener.onBannerLoaded(bannerAdView);
            }
        }

        @Override
        public void onBannerShown(BannerView bannerAdView) {
            if (originalListener != null) {
                originalListener.onBannerShown(bannerAdView);
            }
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
            if (originalListener != null) {
                originalListener.onBannerClick(bannerAdView);
            }
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            if (originalListener != null) {
                originalListener.onBannerFailedToLoad(bannerAdView, errorInfo);
            }
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {
            if (originalListener != null) {
                originalListener.onBannerLeftApplication(bannerAdView);
            }
        }
    };

    @NonNull
    public MediatorExtraData createAdInfo(BannerView networkAd, String placementName, Object adView) {
        return new MediatorExtraData(AdSdk.UNITY, networkAd, AdFormat.BANNER, networkAd.getPlacementId());
    }

}

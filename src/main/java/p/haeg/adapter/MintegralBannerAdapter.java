/*
 * Puts adListener on a Mintegral banner view in place of the app's listener, which initAd finds on
 * the view and releaseResources puts back. A successful load resets state, creates an ad session
 * for the "mintegral" adapter and tells the mediated ad it loaded, then passes the event on.
 * Clicks and banner closes also reach the mediated ad. Every event reaches the app's listener when
 * one was found.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

/**
 * Wraps a Mintegral banner view by putting its own listener in front of the app's.
 */
public class MintegralBannerAdapter extends BaseAdAdapter<MBBannerView> {

    // The app's own listener; every callback is forwarded to it and it is restored on release.
    public BannerAdListener bannerListener = null;

    public final BannerAdListener adListener = new BannerAdListener() {
        @Override
        public void onLoadSuccessed(MBridgeIds ids) {
            // Each load starts from a fresh state, and the session is built from the banner view
            // itself.
            resetState();
            adRequest = AdNetworkFactory.INSTANCE
                    .createAdapterForSdk(createAdSession(contextRef.get(), createAdInfo(contextRef.get()), "mintegral"));
            // With no network for the session the mediated ad is skipped, but the app still hears
            // the load, on the same thread.
            if (!handleNoAdNetwork(adRequest, AdFormat.BANNER)) {
                adapter = adRequest.getMediatedAd();
                if (adapter != null) {
                    adapter.onAdLoaded(adRequest.getWeakRef().get());
                }
            }
            if (bannerListener != null) {
                bannerListener.onLoadSuccessed(ids);
            }
        }

        @Override
        public void onLoadFailed(MBridgeIds ids, String message) {
            if (bannerListener != null) {
                bannerListener.onLoadFailed(ids, message);
            }
        }

        @Override
        public void onLogImpression(MBridgeIds ids) {
            if (bannerListener != null) {
                bannerListener.onLogImpression(ids);
            }
        }

        @Override
        public void onClick(MBridgeIds ids) {
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (bannerListener != null) {
                bannerListener.onClick(ids);
            }
        }

        @Override
        public void onCloseBanner(MBridgeIds ids) {
            if (adapter != null) {
                // Closing the banner stops the mediated ad before the app is told.
                adapter.onStop();
            }
            if (bannerListener != null) {
                bannerListener.onCloseBanner(ids);
            }
        }
    };

    public MintegralBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // Must stay after super(...): field initializers such as bannerListener = null run after
        // the super constructor, so a listener captured there would be reset.
        initAndLoad();
    }

    @Override
    public void initAd() {
        // Captures the app's listener before loadAd installs the wrapper.
        bannerListener = AdObjectFactory.findObject(BannerAdListener.class, contextRef.get(), 3);
    }

    @Override
    public void loadAd() {
        // With no view there is no listener swap, and the wrapper then receives no events.
        if (contextRef != null && contextRef.get() != null) {
            contextRef.get().setBannerAdListener(adListener);
        }
    }

    @NonNull
    public MediatorExtraData createAdInfo(MBBannerView ad) {
        return new MediatorExtraData(AdSdk.MINTEGRAL, ad, AdFormat.BANNER);
    }

    @Override
    public @Nullable Object getAdView() {
        return null;
    }

    @Override
    public void releaseResources() {
        // Puts the app's own listener back on the view before base cleanup.
        if (contextRef != null && contextRef.get() != null) {
            contextRef.get().setBannerAdListener(bannerListener);
        }
        super.releaseResources();
        bannerListener = null;
    }
}

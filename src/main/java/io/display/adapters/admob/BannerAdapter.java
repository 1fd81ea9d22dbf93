/*
 * Flow: requestBannerAd registers an init callback for this placement in the shared
 * DioSdkInitListener map. It then either starts SDK init or loads at once if the Controller
 * reports it is initialized. loadAd adds a new AdRequest to the placement. The request listener
 * loads the returned provider once, and the load listener renders the banner unit into a
 * RelativeLayout and passes it to the mediation listener. appId, placementId, controller and
 * loadedAd are inherited fields shared by the inner listener classes.
 */
package io.display.adapters.admob;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import io.display.sdk.AdProvider;
import io.display.sdk.AdRequest;
import io.display.sdk.BannerPlacement;
import io.display.sdk.Controller;
import io.display.sdk.Placement;
import io.display.sdk.ads.Ad;
import io.display.sdk.ads.AdUnit;
import io.display.sdk.ads.BannerAdContainer;
import io.display.sdk.ads.supers.BannerAdInterface;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.AdEventListener;
import io.display.sdk.listeners.AdLoadListener;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.SdkInitListener;

/**
 * Bridges a display.io banner into a mediation banner request: init the SDK, request an ad for
 * placementId, render it and pass its view on.
 */
public class BannerAdapter extends DioBaseAdapter implements MediationAdapter, CustomEventBanner {

    private static final String TAG = "dio.adapters.banner";

    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener, String serverParameter, final AdSize size, MediationAdRequest request, Bundle customEventExtras) {
        // Must run first: the app id and placement id logged and used below come from this
        // parse.
        setAppId(serverParameter);
        Log.d(TAG, "Initializing app id " + appId);
        Log.d(TAG, "Calling triggeringPlacementId id " + placementId);
        controller = Controller.getInstance();
        SdkInitListener initListener = new SdkInitListener() {
            @Override
            public void onInit() {
                loadAd(listener);
            }

            @Override
            public void onInitError(String e) {
                // The error text is not passed on; only a numeric code reaches the mediation
                // listener.
                listener.onAdFailedToLoad(0);
            }
        };
        // Registered under placementId, so a later request for the same placement replaces this
        // one and onDestroy removes it.
        DioSdkInitListener.getInstance().listeners.put(placementId, initListener);

        // Installed only by the first adapter to run; afterwards, the shared DioSdkInitListener
        // passes the init result to every registered placement callback.
        if (controller.eventListener == null) {
            Log.d("io.display.sdk", "setting event listener");
            controller.eventListener = DioSdkInitListener.getInstance();
        }

        // Before init, the load waits for onInit through the map; once initialized, it loads
        // immediately.
        if (!controller.initialized) {
            controller.init(context, appId);
        } else {
            loadAd(listener);
        }
    }

    public final void loadAd(CustomEventBannerListener listener) {
        try {
            // A DioSdkException from the lookup or the request reports failure code 0 and is
            // logged, with no retry.
            Placement placement = controller.getPlacement(placementId);

            AdRequest request = new AdRequest(placement.id);
            // Adding the request to the placement lets onLoaded find it again by requestId through
            // getAdRequestById.
            placement.adRequests.add(request);
            // The listener is attached before requestAd so that the result has somewhere to go.
            request.listener = new BannerAdapterRequestListener(placement, request, listener);
            request.requestAd();
        } catch (DioSdkException e) {
            listener.onAdFailedToLoad(0);
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // Removes only this placement's init callback; a request already under way keeps its
        // listeners.
        DioSdkInitListener.getInstance().listeners.remove(placementId);
    }

    /**
     * Receives the answer to one AdRequest, carrying the placement, request and mediation listener
     * into the load step.
     */
    private class BannerAdapterRequestListener implements AdRequestListener {

        private Placement placement;
        private AdRequest request;
        private CustomEventBannerListener listener;

        public BannerAdapterRequestListener(Placement placement, AdRequest request, CustomEventBannerListener listener) {
            this.placement = placement;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onAdReceived(AdProvider adProvider) {
            // Attached before loadNext so the load result reaches BannerAdapterLoadListener.
            adProvider.listener = new BannerAdapterLoadListener(placement, request, listener);
            try {
                // requested stops a provider from loading twice; a second attempt reports failure
                // code 0 instead.
                if (adProvider.requested) {
                    throw new DioSdkException("Loading an AdProvider more than once is not allowed");
                }
                adProvider.requested = true;
                adProvider.loadNext();
            } catch (DioSdkException e) {
                listener.onAdFailedToLoad(0);
            }
        }

        @Override
        public void onNoAds() {
            // No fill reports code 3, unlike the code 0 used for exceptions.
            listener.onAdFailedToLoad(3);
        }
    }

    /**
     * Turns a loaded banner ad into a view for the mediation listener.
     */
    private class BannerAdapterLoadListener implements AdLoadListener {

        private Placement placement;
        private AdRequest request;
        private CustomEventBannerListener listener;

        public BannerAdapterLoadListener(Placement placement, AdRequest request, CustomEventBannerListener listener) {
            this.placement = placement;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onLoaded(Ad ad) {
            // check if a BannerAd
            if (!(ad instanceof BannerAdInterface)) {
                // Non-banner ads are dropped, and the mediation listener hears neither success nor
                // failure.
                return;
            }
            // loadedAd is kept, and its event listener is set at the end, even when the placement
            // id does not match.
            BannerAdapter.this.loadedAd = ad;
            // Only an ad for this adapter's placement is rendered and reported as loaded.
            if (ad.placementId.equals(placementId)) {
                Context context = controller.context;
                // Full width and wrap height; this container is reported even when no banner view
                // was obtained, in which case it is empty.
                RelativeLayout viewGroup = new RelativeLayout(context);
                viewGroup.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                BannerPlacement bannerPlacement = (BannerPlacement) placement;
                Context adContext = controller.context;
                String requestId = request.requestId;

                // render the banner unit of this request and take its view
                View view = null;
                AdUnit adUnit = null;
                try {
                    // The unit is found through the request id saved in loadAd, via the
                    // placement's list of requests.
                    AdUnit loadedUnit = bannerPlacement.getAdRequestById(requestId).provider.currentUnit;
                    if (loadedUnit != null) {
                        if (!(loadedUnit instanceof BannerAdInterface)) {
                            throw new DioSdkException("trying to load a non-infeed ad as infeed");
                        }
                        adUnit = loadedUnit;
                        try {
                            // beenRendered keeps an already rendered unit from being rendered
                            // again; its existing view is reused.
                            if (!adUnit.beenRendered) {
                                adUnit.render(adContext);
                            }
                            view = ((BannerAdInterface) adUnit).getView();
                        } catch (DioSdkInternalException e) {
                            // On a render or view error, view stays null, so the container below
                            // stays empty.
                            Log.e(BannerAdContainer.class.getSimpleName(), e.getLocalizedMessage());
                        } catch (AdViewException e) {
                            Log.e(BannerAdContainer.class.getSimpleName(), "Player is not defined");
                        }
                    }
                } catch (DioSdkException e) {
                    Log.e(BannerAdContainer.class.getSimpleName(), e.getLocalizedMessage());
                }

                // center the banner inside the container
                if (adUnit != null && view != null) {
                    // The banner gets a fixed 300 by 250 box, centered, with margins of 32 above
                    // and below, each value passed through getPxToDp.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adUnit.getPxToDp(300), adUnit.getPxToDp(250));
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    params.topMargin = adUnit.getPxToDp(32);
                    params.bottomMargin = adUnit.getPxToDp(32);
                    view.setLayoutParams(params);
                    RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    viewGroup.setLayoutParams(containerParams);
                    // A view can have only one parent, so it is detached from any earlier
                    // container first; addView would otherwise throw IllegalStateException.
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }
                    viewGroup.addView(view);
                }
                // notify parent
                listener.onAdLoaded(viewGroup);
            }
            // Set for any banner ad, so show, click and close events reach
            // BannerAdapterEventListener.
            BannerAdapter.this.loadedAd.eventListener = new BannerAdapterEventListener(listener);
        }

        @Override
        public void onFailedToLoad() {
            // A load failure reports code 3, the same as no fill.
            listener.onAdFailedToLoad(3);
        }
    }

    /**
     * Forwards ad events to the mediation listener; each handler ignores ads whose placementId
     * differs from this adapter's.
     */
    private class BannerAdapterEventListener implements AdEventListener {

        private CustomEventBannerListener listener;

        public BannerAdapterEventListener(CustomEventBannerListener listener) {
            this.listener = listener;
        }

        @Override
        public void onShown(Ad ad) {
            if (ad.placementId.equals(placementId)) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onClicked(Ad ad) {
            if (ad.placementId.equals(placementId)) {
                listener.onAdClicked();
                // A click is reported both as a click and as leaving the application.
                listener.onAdLeftApplication();
            }
        }

        @Override
        public void onClosed(Ad ad) {
            if (ad.placementId.equals(placementId)) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onAdCompleted(Ad ad) {

        }

        @Override
        public void onFailedToShow(Ad ad) {
            if (ad.placementId.equals(placementId)) {
                // A failure to show is reported through the load-failure callback with code 0.
                listener.onAdFailedToLoad(0);
            }
        }
    }
}

/*
 * Bridges AdMob custom-event interstitial mediation to the display SDK. requestInterstitialAd
 * takes the app id from the server parameters and registers an init callback under placementId. It
 * then either starts Controller initialization or, if the SDK is already initialized, calls loadAd
 * at once. loadAd creates an AdRequest on the placement, runs the returned AdProvider, keeps the
 * unit that preloads in loadedAd and wires its events back to the AdMob listener. showInterstitial
 * then checks loadedAd, takes the controller's adLock and launches the ad's activity.
 */
package io.display.adapters.admob;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import io.display.sdk.AdProvider;
import io.display.sdk.AdRequest;
import io.display.sdk.Controller;
import io.display.sdk.DioActivity;
import io.display.sdk.DioTranslucentActivity;
import io.display.sdk.Placement;
import io.display.sdk.ads.Ad;
import io.display.sdk.ads.supers.InterstitialAdInterface;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.AdEventListener;
import io.display.sdk.listeners.AdLoadListener;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.SdkInitListener;

public class InterstitialAdapter extends DioBaseAdapter implements MediationAdapter, CustomEventInterstitial {
    /**
     * Pausing and resuming need no work in this adapter.
     */
    @Override public void onPause() { }

    @Override
    public void onDestroy() {
        // Removes the init callback that requestInterstitialAd stored under placementId.
        DioSdkInitListener listener = DioSdkInitListener.getInstance();
        listener.listeners.remove(placementId);
    }
    @Override public void onResume() { }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener interstitialListener, String serverParams, MediationAdRequest mediationAdRequest, Bundle extras) {
        // setAppId receives the raw server parameter string; appId is logged and passed to init
        // after this call, so this call must come first.
        setAppId(serverParams);
        Log.d("dio.adapters.inters", "Initializing app id" + " " + appId);
        Log.d("dio.adapters.inters", "Calling triggeringPlacementId id" + " " + placementId);

        controller = Controller.getInstance();

        // Outcome of SDK init for this request: success loads the ad, and failure reports AdMob's
        // internal-error code 0.
        SdkInitListener listener = new SdkInitListener() {
            @Override public void onInit() {
                loadAd(interstitialListener);
            }
            @Override public void onInitError(String error) {
                interstitialListener.onAdFailedToLoad(0);
            }
        };
        // Registered before init is started, so the callback is already in place whenever init
        // completes.
        DioSdkInitListener.getInstance().listeners.put(placementId, listener);

        // The shared DioSdkInitListener is installed only when the controller has no event
        // listener, so an existing one is left in place.
        if (controller.eventListener == null) {
            DioSdkInitListener initListener = DioSdkInitListener.getInstance();
            Log.d("io.display.sdk", "setting event listener");
            controller.eventListener = initListener;
        }
        // If the SDK is not yet initialized, loading is left to the registered onInit callback;
        // otherwise loadAd runs at once.
        if (!controller.initialized) {
            controller.init(context, appId);
        } else {
            loadAd(interstitialListener);
        }
    }

    @Override
    public void showInterstitial() {
        Ad ad = loadedAd;
        Context context = controller.context;
        // The request id checked here is the one AdRequest copies onto each unit, and loadAd added
        // that AdRequest to the placement's adRequests.
        try {
            // fails if the ad's placement or request is no longer known
            Controller.getInstance().getPlacement(ad.placementId).getAdRequestById(ad.requestId);
        } catch (DioSdkException e) {
            Controller.getInstance().logMessage(e.getLocalizedMessage(), 2, "io.display.sdk.ads");
            return;
        }
        // Checks run in order (already impressed, not loaded, not an InterstitialAdInterface);
        // each failing case is logged at level 2 and the call returns without showing.
        if (ad.impressed) {
            Controller.getInstance()
                    .logMessage("trying to call showAd() on an Ad that was already shown.", 2, "io.display.sdk.ads");
        } else if (!ad.loaded) {
            Controller.getInstance()
                    .logMessage("trying to call showAd() before preloading an ad. Call loadAd() method first.", 2,
                    "io.display.sdk.ads");
        } else if (!(ad instanceof InterstitialAdInterface)) {
            Controller.getInstance()
                    .logMessage("trying to call show() on a non-interstitial ad placement", 2, "io.display.sdk.ads");
        } else {
            // take the ad lock so that only one ad is shown at a time
            Controller instance = Controller.getInstance();
            // On the success path the lock stays taken after the activity starts; this method
            // clears it only when building the ad view fails.
            boolean lockAcquired;
            if (!instance.adLock) {
                instance.adLock = true;
                lockAcquired = true;
            } else {
                lockAcquired = false;
            }
            if (!lockAcquired) {
                Controller.getInstance().logMessage("Adlock occupied ignoring showAd()", 0, "io.display.sdk.ads");
            } else {
                try {
                    // The ad view is built from the application context before any activity
                    // starts, so an AdViewException here skips the launch.
                    ad.createAdView(context.getApplicationContext());
                    String activityType = ad.getActivityType();
                    Intent intent;
                    // translucent selects DioTranslucentActivity; normal and any other value fall
                    // back to DioActivity.
                    switch (activityType) {
                        case "translucent":
                            intent = new Intent(context, DioTranslucentActivity.class);
                            break;
                        case "normal":
                        default:
                            intent = new Intent(context, DioActivity.class);
                            break;
                    }
                    // The extras carry the placement, request and ad ids, plus cmd set to
                    // renderAdComponents, for the launched activity.
                    intent.putExtra("placementId", ad.placementId);
                    intent.putExtra("requestId", ad.requestId);
                    intent.putExtra("ad", ad.id);
                    intent.putExtra("cmd", "renderAdComponents");
                    // Android requires NEW_TASK when an activity is started from a context that is
                    // not an Activity, which controller.context may be.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (AdViewException e) {
                    e.printStackTrace();
                    // Frees the lock taken above, so a later show attempt is not refused as
                    // occupied.
                    Controller.getInstance().adLock = false;
                    Controller.getInstance()
                            .logError("failed to show ad: " + e.toString(), Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Runs the load chain for placementId: a new AdRequest, then the waterfall of the AdProvider
     * it returns, with results sent to interstitialListener. Each failure ends in
     * onAdFailedToLoad: 3 (no fill) for no ads or exhausted units, 0 (internal error) otherwise.
     */
    public final void loadAd(final CustomEventInterstitialListener interstitialListener) {
        try {
            Placement placement = controller.getPlacement(placementId);
            AdRequest adRequest = new AdRequest(placement.id);
            // Registering the request on the placement lets the getAdRequestById check in
            // showInterstitial find it later.
            placement.adRequests.add(adRequest);
            adRequest.listener = new AdRequestListener() {
                @Override
                public void onAdReceived(AdProvider adProvider) {
                    adProvider.listener = new AdLoadListener() {
                        @Override public void onLoaded(Ad ad) {
                            loadedAd = ad;

                            // loadedAd is replaced for any loaded ad, but AdMob is told only when
                            // the ad's placementId matches this adapter's.
                            if (ad.placementId.equals(placementId))
                                interstitialListener.onAdLoaded();

                            // Maps SDK events to AdMob: shown to opened, clicked to clicked plus
                            // left-application, closed to closed, and a failed show to error code
                            // 0; completion is ignored.
                            loadedAd.eventListener = new AdEventListener() {
                                @Override public void onShown(Ad ad) {
                                    if (ad.placementId.equals(placementId)) interstitialListener.onAdOpened();
                                }

                                @Override public void onClicked(Ad ad) {
                                    if (ad.placementId.equals(placementId)) {
                                        interstitialListener.onAdClicked();
                                        interstitialListener.onAdLeftApplication();
                                    }
                                }

                                @Override public void onAdCompleted(Ad ad) { }

                                @Override public void onClosed(Ad ad) {
                                    if (ad.placementId.equals(placementId)) interstitialListener.onAdClosed();
                                }

                                @Override public void onFailedToShow(Ad ad) {
                                    if (ad.placementId.equals(placementId)) interstitialListener.onAdFailedToLoad(0);
                                }
                            };
                        }

                        // Reached when the provider runs out of units or a preload throws, and
                        // reported as no-fill code 3.
                        @Override public void onFailedToLoad() {
                            interstitialListener.onAdFailedToLoad(3);
                        }
                    };

                    // A provider may be started only once; a repeat delivery is reported as error
                    // code 0 instead of restarting its queue.
                    try {
                        if (adProvider.requested) {
                            throw new DioSdkException("Loading an AdProvider more than once is not allowed");
                        }
                        adProvider.requested = true;
                        adProvider.loadNext();
                    } catch (DioSdkException e) {
                        interstitialListener.onAdFailedToLoad(0);
                    }
                }

                // AdRequest maps no fill, error responses and parse failures all to onNoAds, so
                // each of them surfaces as code 3.
                @Override public void onNoAds() {
                    interstitialListener.onAdFailedToLoad(3);
                }
            };
            adRequest.requestAd();
        } catch (DioSdkException e) {
            interstitialListener.onAdFailedToLoad(0);
            Log.e("dio.adapters.inters", e.getLocalizedMessage());
        }
    }
}

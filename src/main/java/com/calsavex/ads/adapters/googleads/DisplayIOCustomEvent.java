/*
 * Connects Google Mobile Ads mediation to the Controller ad SDK by turning mediation requests into
 * Controller placement requests and reporting the results back through mediation callbacks.
 * initialize reads an app ID from a JSON "parameter" server value and starts the Controller, and
 * the Controller must be initialized before any load, or the load fails with code 1. loadBannerAd
 * and loadInterstitialAd both go through loadDIOAd, each passing its own callback and null for the
 * other. From there, the placement ID is parsed and looked up, an AdRequest is made, the
 * provider's ad is loaded, and a view or interstitial wrapper is returned through onSuccess.
 * setAdEventListener then forwards the ad's show, click and close events to the callback that
 * onSuccess returned.
 */
package com.calsavex.ads.adapters.googleads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.calsavex.ads.AdProvider;
import com.calsavex.ads.AdRequest;
import com.calsavex.ads.BannerPlacement;
import com.calsavex.ads.Controller;
import com.calsavex.ads.HeadlinePlacement;
import com.calsavex.ads.InfeedPlacement;
import com.calsavex.ads.InterscrollerPlacement;
import com.calsavex.ads.InterstitialPlacement;
import com.calsavex.ads.MediumRectanglePlacement;
import com.calsavex.ads.Placement;
import com.calsavex.ads.ads.Ad;
import com.calsavex.ads.containers.HeadlineAdContainer;
import com.calsavex.ads.containers.InfeedAdContainer;
import com.calsavex.ads.containers.InterscrollerContainer;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.listeners.AdEventListener;
import com.calsavex.ads.listeners.AdLoadListener;
import com.calsavex.ads.listeners.AdRequestListener;
import com.calsavex.ads.listeners.SdkInitListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayIOCustomEvent extends Adapter {
    /**
     * Message fragments below are appended to TAG to form failure messages, e.g. TAG +
     * NO_PLACEMENT_WITH_ID + "123".
     */
    public static final String FAILED_TO_LOAD_AD_FOR_PLACEMENT_ID = ": failed to load ad for placement ID: ";
    public static final String NO_PLACEMENT_WITH_ID = ": no placement with ID: ";
    public static final String TAG = "DIO_SDK";
    public static final String MISSED_CUSTOM_PARAMETER = ": missed custom parameter";
    /**
     * Error domain attached to every AdError built in notifyError.
     */
    public static final String DOMAIN = "display.io";

    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> list) {
        // An already-initialized Controller is reported as success at once, so the app ID is
        // parsed and init runs only while uninitialized.
        if (Controller.getInstance().isInitialized()) {
            initializationCompleteCallback.onInitializationSucceeded();
        } else {

            // Only the first mediation configuration is read, so the list must hold at least one
            // entry; its "parameter" value is expected to be a JSON object string holding "appID".
            String customParams = list.get(0).getServerParameters().getString("parameter");

            if (customParams == null || customParams.isEmpty()) {
                initializationCompleteCallback.onInitializationFailed(TAG + MISSED_CUSTOM_PARAMETER);
                Log.e(TAG, TAG + MISSED_CUSTOM_PARAMETER);
                return;
            }

            JSONObject customParamsObj;
            String app_id;

            // A malformed JSON string and a missing "appID" key both throw JSONException here and
            // get the same missing-parameter failure.
            try {
                customParamsObj = new JSONObject(customParams);
                app_id = customParamsObj.getString("appID");
            } catch (JSONException e) {
                initializationCompleteCallback.onInitializationFailed(TAG + MISSED_CUSTOM_PARAMETER);
                Log.e(TAG, TAG + MISSED_CUSTOM_PARAMETER);
                return;
            }

            // The platform is set before init so the Controller knows it runs under AdMob
            // mediation when it starts.
            Controller.getInstance().setMediationPlatform(Controller.MediationPlatform.ADMOB);
            Controller.getInstance().init(context, null, app_id, new SdkInitListener() {
                @Override
                public void onInit() {
                    initializationCompleteCallback.onInitializationSucceeded();
                    Log.i(TAG, TAG + " init success");
                }

                @Override
                public void onInitError(DIOError dioError) {
                    // Falls back to a fixed message when the SDK error carries none, so the
                    // failure callback always gets a non-null string.
                    String msg = dioError.getMessage() == null ? "Error init DIO_SDK" : dioError.getMessage();
                    initializationCompleteCallback.onInitializationFailed(msg);
                    Log.e(TAG, TAG + " init error");
                }
            });
        }
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        return formatVersion();
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        return formatVersion();
    }

    /**
     * Turns the Controller's dotted version string into the three integer parts mediation expects,
     * e.g. "4.2.1" becomes VersionInfo(4, 2, 1). It needs at least three numeric dot-separated
     * parts; any parts after the third are ignored.
     */
    public final VersionInfo formatVersion() {
        String strVersion = Controller.getInstance().getVer();
        String[] parts = strVersion.split("\\.");
        int major = Integer.parseInt(parts[0]);
        int minor = Integer.parseInt(parts[1]);
        int micro = Integer.parseInt(parts[2]);

        return new VersionInfo(major, minor, micro);
    }

    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration, @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        loadDIOAd(mediationBannerAdConfiguration.getContext(), mediationBannerAdConfiguration.getServerParameters(), mediationBannerAdConfiguration.getMediationExtras(), mediationAdLoadCallback, null);
    }

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        loadDIOAd(mediationInterstitialAdConfiguration.getContext(), mediationInterstitialAdConfiguration.getServerParameters(), mediationInterstitialAdConfiguration.getMediationExtras(),null, mediationAdLoadCallback);
    }

    /**
     * Exactly one of the two callbacks is expected to be non-null, and notifyError sends failures
     * to whichever is set. Code 1 marks setup problems found before any request (not initialized,
     * missing or bad parameter, unknown placement). Code 3 marks failures during or after the
     * request.
     */
    public final void loadDIOAd(Context context, Bundle mediationServerParam, final Bundle mediationExtras, final MediationAdLoadCallback bannerAdCallback, final MediationAdLoadCallback interstitialAdCallback) {
        if (!Controller.getInstance().isInitialized()) {
            notifyError(bannerAdCallback, interstitialAdCallback, 1, TAG + " not initialized");
            Log.e(TAG, TAG + " not initialized");
            return;
        }

        // Each ad unit's "parameter" server value is a JSON object string that must hold
        // "placementID"; the interscroller flags below are read from the same object.
        String customParams = mediationServerParam.getString("parameter");

        if (customParams == null || customParams.isEmpty()) {
            notifyError(bannerAdCallback, interstitialAdCallback, 1, TAG + MISSED_CUSTOM_PARAMETER);
            Log.e(TAG, TAG + MISSED_CUSTOM_PARAMETER);
            return;
        }

        JSONObject customParamsObj;
        String placement_id;
        try {
            customParamsObj = new JSONObject(customParams);
            placement_id = customParamsObj.getString("placementID");
        } catch (JSONException e) {
            notifyError(bannerAdCallback, interstitialAdCallback, 1, TAG + MISSED_CUSTOM_PARAMETER);
            Log.e(TAG, TAG + MISSED_CUSTOM_PARAMETER);
            return;
        }

        Placement placement;
        try {
            // Any exception from the lookup is treated as an unknown placement ID.
            placement = Controller.getInstance().getPlacement(placement_id);
        } catch (Exception e) {
            notifyError(bannerAdCallback, interstitialAdCallback, 1, TAG + NO_PLACEMENT_WITH_ID + placement_id);
            Log.e(TAG, TAG + NO_PLACEMENT_WITH_ID + placement_id);
            return;
        }

        if (placement instanceof InterscrollerPlacement) {
            InterscrollerPlacement iPlacement = ((InterscrollerPlacement) placement);

            // Each flag defaults to true and only a false value is pushed to the placement, so an
            // absent or true key leaves the placement's own setting unchanged.
            boolean reveal = customParamsObj.optBoolean("isReveal", true);
            boolean showHeader = customParamsObj.optBoolean("showHeader", true);
            boolean tapHint = customParamsObj.optBoolean("showTapHint", true);

            if (!reveal) iPlacement.setReveal(false);
            if (!showHeader) iPlacement.setShowHeader(false);
            if (!tapHint) iPlacement.setShowTapHint(false);
        }

        AdRequest adRequest = placement.newAdRequest();
        // A final copy is kept so the anonymous listeners below can read the placement.
        final Placement finalPlacement = placement;

        adRequest.setAdRequestListener(new AdRequestListener() {
            @Override
            public void onAdReceived(final AdProvider adProvider) {
                adProvider.setAdLoadListener(new AdLoadListener() {
                    @Override
                    public void onLoaded(final Ad ad) {
                        // The placement type picks how the ad is shown: interstitials return early
                        // with a show wrapper, and every other type must produce a view for the
                        // banner callback.
                        View adView = null;

                        if (finalPlacement instanceof InterstitialPlacement) {
                            MediationInterstitialAd mediatedInterstitial = new MediationInterstitialAd() {
                                @Override
                                public void showAd(@NonNull Context context) {
                                    // The mediation SDK calls showAd later, and this call hands
                                    // the context it supplies to the loaded ad.
                                    ad.showAd(context);
                                }
                            };

                            // An interstitial placement reached through loadBannerAd has no
                            // interstitial callback, so the failure is reported to the banner
                            // callback instead.
                            if (interstitialAdCallback == null) {
                                notifyError(bannerAdCallback, null, 3, TAG + FAILED_TO_LOAD_AD_FOR_PLACEMENT_ID + finalPlacement.getId());
                                return;
                            }
                            // onSuccess returns the event callback the mediation SDK will listen
                            // on; it is cast to the shared base type so one event forwarder serves
                            // banners and interstitials.
                            MediationAdCallback cb = (MediationAdCallback) interstitialAdCallback.onSuccess(mediatedInterstitial);
                            setAdEventListener(ad, cb);
                            return;
                        } else if (finalPlacement instanceof BannerPlacement) adView = ((BannerPlacement) finalPlacement).getBanner(context, adRequest.getId());
                        else if (finalPlacement instanceof MediumRectanglePlacement) adView = ((MediumRectanglePlacement) finalPlacement).getMediumRectangle(context, adRequest.getId());
                        else if (finalPlacement instanceof InfeedPlacement) {
                            // The infeed container fills a RelativeLayout created by
                            // InfeedAdContainer, so the returned view must be that layout type for
                            // the cast to hold.
                            adView = InfeedAdContainer.getAdView(context);
                            ((InfeedPlacement) finalPlacement).getInfeedContainer(context, adRequest.getId()).bindTo((RelativeLayout) adView);
                        } else if (finalPlacement instanceof InterscrollerPlacement) {
                            // Bundle.getInt returns 0 for a missing key, and 0 is read as "not
                            // given", so the container keeps its own offset or height unless a
                            // non-zero value is passed.
                            int interscrollerOffset = mediationExtras.getInt("interscrollerOffset");
                            int interscrollerHeight = mediationExtras.getInt("interscrollerHeight");

                            RelativeLayout interscrollerAdView = (RelativeLayout) (adView = InterscrollerContainer.getAdView(context));
                            // The view ID is parsed from the placement ID, so the ID must be a
                            // decimal integer string, e.g. "6432" gives the view ID 6432.
                            interscrollerAdView.setId(Integer.parseInt(finalPlacement.getId()));

                            InterscrollerPlacement iPlacement = ((InterscrollerPlacement) finalPlacement);
                            InterscrollerContainer container = iPlacement.getContainer(context, adRequest.getId(), null);

                            try {
                                if (interscrollerOffset != 0)
                                    container.setInterscrollerOffset(interscrollerOffset);
                                if (interscrollerHeight != 0)
                                    container.setInterscrollerHeight(interscrollerHeight);
                                container.bindTo(interscrollerAdView);
                            } catch (Exception e) {
                                notifyError(bannerAdCallback, interstitialAdCallback, 3, TAG + FAILED_TO_LOAD_AD_FOR_PLACEMENT_ID + finalPlacement.getId());
                                e.printStackTrace();
                                return;
                            }
                        } else if (finalPlacement instanceof HeadlinePlacement) {
                            // Headline placements reuse the interscroller container's view and
                            // numeric-ID scheme but bind a headline container into it.
                            RelativeLayout interscrollerAdView = (RelativeLayout) (adView = InterscrollerContainer.getAdView(context));
                            interscrollerAdView.setId(Integer.parseInt(finalPlacement.getId()));

                            HeadlinePlacement iPlacement = ((HeadlinePlacement) finalPlacement);
                            HeadlineAdContainer container = iPlacement.getHeadLineContainer(context, adRequest.getId());

                            try {
                                container.bindTo(interscrollerAdView);
                            } catch (Exception e) {
                                notifyError(bannerAdCallback, interstitialAdCallback, 3, TAG + FAILED_TO_LOAD_AD_FOR_PLACEMENT_ID + finalPlacement.getId());
                                e.printStackTrace();
                                return;
                            }
                        }

                        // A null view, or a banner-type ad loaded through loadInterstitialAd where
                        // no banner callback exists, ends as a load failure to whichever callback
                        // is set.
                        if (adView != null && bannerAdCallback != null) {
                            final View finalAdView = adView;
                            // The banner wrapper always returns the same view that was built and
                            // bound above.
                            MediationBannerAd mediatedBanner = () -> finalAdView;
                            MediationAdCallback cb = (MediationAdCallback) bannerAdCallback.onSuccess(mediatedBanner);
                            setAdEventListener(ad, cb);
                        } else {
                            notifyError(bannerAdCallback, interstitialAdCallback, 3, TAG + FAILED_TO_LOAD_AD_FOR_PLACEMENT_ID + finalPlacement.getId());
                        }
                    }

                    @Override
                    public void onFailedToLoad(DIOError dioError) {
                        notifyError(bannerAdCallback, interstitialAdCallback, 3, TAG + FAILED_TO_LOAD_AD_FOR_PLACEMENT_ID + finalPlacement.getId());
                    }
                });

                // The load listener is attached before loadAd so the load result can be delivered
                // to it.
                try {
                    adProvider.loadAd();
                } catch (DioSdkException e) {
                    notifyError(bannerAdCallback, interstitialAdCallback, 3, TAG + FAILED_TO_LOAD_AD_FOR_PLACEMENT_ID + finalPlacement.getId());
                }
            }

            @Override
            public void onNoAds(DIOError dioError) {
                notifyError(bannerAdCallback, interstitialAdCallback, 3, TAG + ": no ads for placement ID: " + finalPlacement.getId());
            }
        });

        // The request starts only after its listener is set, so onAdReceived or onNoAds can be
        // delivered to it.
        adRequest.requestAd();
    }

    /**
     * Builds a separate AdError for each non-null callback; a callback that is null is skipped.
     */
    public final void notifyError(MediationAdLoadCallback bannerCb, MediationAdLoadCallback interCb, int errorCode, String msg) {
        if (bannerCb != null) bannerCb.onFailure(new AdError(errorCode, msg, DOMAIN));
        if (interCb != null) interCb.onFailure(new AdError(errorCode, msg, DOMAIN));
    }

    /**
     * Links the SDK ad's events to the mediation callback returned by onSuccess, so it must be
     * called after onSuccess has returned that callback.
     */
    public final void setAdEventListener(final Ad ad, final MediationAdCallback eventCallback) {
        ad.setEventListener(new AdEventListener() {
            @Override
            public void onShown(Ad ad) {
                // A single shown event is reported to mediation as both an open and an impression.
                eventCallback.onAdOpened();
                eventCallback.reportAdImpression();
            }
            @Override
            public void onClicked(Ad ad) {
                eventCallback.reportAdClicked();
            }
            @Override
            public void onClosed(Ad ad) {
                eventCallback.onAdClosed();
            }

            // Completion and show failures are not forwarded to mediation.
            @Override
            public void onAdCompleted(Ad ad) { }

            @Override
            public void onFailedToShow(Ad ad) { }
        });
    }
}

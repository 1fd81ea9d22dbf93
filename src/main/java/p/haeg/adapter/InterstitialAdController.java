/*
 * Wraps an interstitial whose screen is reached through the network's impression activity class.
 * The constructor builds a feature chain that names that class and an MRAID muting player, loads
 * the network config into chartboostAd, then calls initAd, which builds adAdapter from the params'
 * ad data. When setAdObject receives the ad, an Activity is shown directly; anything else is used
 * to look up the impression activity. In both cases the ad's WebView is then extracted and
 * attached to the blocking flow. A load is reported as not verified, because validation happens on
 * display.
 */
package p.haeg.adapter;

import kotlinx.coroutines.Dispatchers;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.chartboost.sdk.view.CBImpressionActivity;

import kotlin.Unit;

public class InterstitialAdController extends AdWrapperBase {

    /**
     * Loaded by initAdFactory. Its lookup descriptors are read in launchImpressionActivity and
     * trackWebViewDisplay, so it must be loaded before setAdObject.
     */
    public ChartboostInterstitialConfig chartboostAd;

    public InterstitialAdController(@NonNull AdNetworkParams adNetworkParams) {
        // Blocking is not started at construction.
        super(adNetworkParams, createInterstitialConfig(adNetworkParams), false);
        initAdFactory();
        // No ad object or HTML type is passed; the adapter takes its data from the network params
        // instead.
        initAd(null, adNetworkParams.getMediatorExtraData(), null, null);
    }

    public static AdFeatureChain createInterstitialConfig(final AdNetworkParams adNetworkParams) {
        return new AdFeatureChain(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.CHARTBOOST,
                AppUtils.toSingletonList("com.chartboost.sdk.view.CBImpressionActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                adNetworkParams.getMediatorExtraData().getAdId(),
                createMraidPlayerConfig(adNetworkParams)
        ));
    }

    public static AudioPlayer createMraidPlayerConfig(AdNetworkParams adNetworkParams) {
        return new ExoPlayerMuteHandler(new PlayerConfig(
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                AdDataType.MRAID,
                adNetworkParams.getScope(),
                AdCidType.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD,
                null
        ));
    }

    @Override
    public void onAdDataBound(Object adObject, MediatorExtraData data) {
        // The params' ad data is cast to AdProvider, which throws ClassCastException if it holds
        // another type.
        adAdapter = new AdProviderAdapter(adObject, data, null, (AdProvider) getNetworkParams().getAdData());
    }

    @Override
    public void setAdObject(Object adObject) {
        super.setAdObject(adObject);

        // An Activity is the ad screen itself, so it is shown and reported without a lookup.
        if (adObject instanceof Activity) {
            adAdapter.showAd((Activity) adObject);
            getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, adObject);
        } else {
            launchImpressionActivity(adObject);
        }
        // Runs on both paths, so the WebView is extracted whether or not an activity was found.
        trackWebViewDisplay(adObject);
    }

    public final void launchImpressionActivity(Object adObject) {
        // When the class is not on the classpath, nothing is shown or posted on this path.
        if (!ClassChecker.isClassAvailable("com.chartboost.sdk.view.CBImpressionActivity")) {
            return;
        }
        AdObjectFactory.findObject(
                AdCidType.CHARTBOOST_INTERSTITIAL_MRAID_ACTIVITY,
                CBImpressionActivity.class,
                adObject,
                chartboostAd.getMd(),
                (activity -> { handleImpressionActivity(adObject, (CBImpressionActivity) activity); return Unit.INSTANCE; })
        );
    }

    private void handleImpressionActivity(Object adObject, CBImpressionActivity activity) {
        // The lookup can hand back null; the foreground activity is used instead.
        if (activity == null) {
            activity = (CBImpressionActivity) ActivityHolder.getCurrentActivity();
        }
        adAdapter.showAd(activity);
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);
        displayPlayerView(activity);
    }

    public final void displayPlayerView(Activity activity) {
        // The player view is searched for only on supported SDK versions, and is posted only if a
        // SurfaceView is found.
        if (ChartboostUtils.INSTANCE.isVersionSupported()) {
            View view = ViewFinder.findView(activity, new String[]{"android.view.SurfaceView"});
            if (view != null) {
                getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, view);
            }
        }
    }

    public final void trackWebViewDisplay(Object adType) {
        // The WebView descriptor depends on the mediation SDK; each extracted WebView is attached
        // to the blocking flow.
        getListenerHolder().extract(new ExtractorParams(
                getNetworkParams().getScope(),
                AdCidType.CHARTBOOST_INTERSTITIAL_WEBVIEW,
                adType,
                chartboostAd.getWebViewConfig().getActualMd(adAdapter.getMediationSdk(), AdFormat.INTERSTITIAL),
                webView -> { blockingHelper.attachWebView(webView); return Unit.INSTANCE; },
                InterstitialAdController.class,
                "onAdDisplayed",
                null
        ));
    }


    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);

        // Reported on each load with AD_VALIDATED_ON_DISPLAY, since the checks here run only once
        // the ad is shown.
        getNetworkParams().getEventsBridge().reportNotVerified(
                getNetworkParams().getMediatorExtraData().getAdObject(),
                AdFormat.INTERSTITIAL,
                AdSdk.CHARTBOOST,
                getNetworkParams().getMediatorExtraData().getAdId(),
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getNetworkParams().getVerificationListener(),
                getNetworkParams().getListener()
        );
    }

    public final void initAdFactory() {
        AdapterManager adapterManager = AdapterManager.getInstance();
        // The manager returns an untyped object for this SDK and format, which is cast to the
        // config type.
        Object adapterObject = adapterManager.getAdapterObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
        this.chartboostAd = (ChartboostInterstitialConfig) adapterObject;
    }

    @Override
    public void stopTracking() {
        // Overrides the base stop: it reloads chartboostAd and does not stop trackingHelper.
        initAdFactory();
    }
}

/*
 * Tracks a rewarded ad from the Chartboost SDK from load to display. Construction builds a feature
 * chain whose audio handler depends on SDK version support, loads the rewarded settings from
 * AdapterManager and binds the ad. onAdLoaded and the display paths call sendWebViewEvent, which
 * asks the listener holder to find the ad's WebView and attach it to blockingHelper. setAdObject
 * either uses an Activity directly or waits for the SDK's impression activity. It posts
 * player-data and activity-displayed events on the event bus for the chain's features.
 */
package p.haeg.adapter;

import kotlinx.coroutines.Dispatchers;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.chartboost.sdk.view.CBImpressionActivity;

import kotlin.Unit;

public class ChartboostRewardedWrapper extends AdWrapperBase {

    /**
     * Loaded in the constructor and again in stopTracking; displayAd and sendWebViewEvent read it
     * without a null check, so it must be loaded before they run.
     */
    public ChartboostRewardedConfig playerSettings;

    @FunctionalInterface
    public interface WebViewCallback {
        Unit onWebView(@Nullable WebView webView);
    }

    public ChartboostRewardedWrapper(@NonNull AdNetworkParams adNetworkParams) {
        // createDisplayAd is evaluated before the superclass constructor, so it can use only the
        // params, not instance state.
        super(adNetworkParams, createDisplayAd(adNetworkParams), false);
        // Runs before initAd, so playerSettings is set by the time binding starts.
        initRewardedAd();
        initAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void onAdDataBound(Object adObject, MediatorExtraData mediatorExtraData) {
        this.adAdapter = new AdProviderAdapter(adObject, mediatorExtraData, null, (AdProvider) getNetworkParams().getAdData());
    }

    public static PlayerConfig createPlayerConfig(AdNetworkParams params) {
        return new PlayerConfig(AdSdk.CHARTBOOST, AdFormat.REWARDED, AdDataType.MRAID, params.getScope(), AdCidType.CHARTBOOST_REWARDED_MEDIA_PLAYER, Dispatchers.getDefault(), Dispatchers.getMain(), null, PlayerConfigOwner.AD, null);
    }

    public static AdFeatureChain createDisplayAd(AdNetworkParams adNetworkParams) {
        return new AdFeatureChain(new FeaturesParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.CHARTBOOST, AppUtils.toSingletonList("com.chartboost.sdk.view.CBImpressionActivity"), AdFormat.REWARDED, adNetworkParams.getMediatorExtraData().getMediatorSdk(), adNetworkParams.getMediatorExtraData().getAdUnitId(), createPlayer(adNetworkParams)));
    }

    public static AudioPlayer createPlayer(AdNetworkParams adNetworkParams) {
        // Supported SDK versions get ExoPlayerMuteHandler and others get
        // MediaPlayerMuteController; each builds its own PlayerConfig.
        if (ChartboostUtils.INSTANCE.isVersionSupported()) {
            return new ExoPlayerMuteHandler(createPlayerConfig(adNetworkParams));
        }
        return new MediaPlayerMuteController(createPlayerConfig(adNetworkParams));
    }

    @Override
    public void setAdObject(Object adObject) {
        super.setAdObject(adObject);
        // On unsupported versions the ad object is posted as player data at once, because
        // trackPlayerView looks for a SurfaceView only on supported versions.
        if (!ChartboostUtils.INSTANCE.isVersionSupported()) {
            getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, adObject);
        }

        // An Activity is shown, announced, searched for a player view and then checked for its
        // WebView, in that order; any other object goes to displayAd, which may wait for the
        // activity.
        if (adObject instanceof Activity) {
            adAdapter.showAd((Activity) adObject);
            getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, adObject);
            Activity activity = (Activity) adObject;
            trackPlayerView(activity);
            sendWebViewEvent(adObject, "onAdDisplayed", null);
        } else {
            displayAd(adObject);
        }
    }

    @Override
    public void stopTracking() {
        // Settings are fetched again when tracking stops so the adapter's current config is used.
        initRewardedAd();
    }

    public final void trackPlayerView(Activity activity) {
        if (ChartboostUtils.INSTANCE.isVersionSupported()) {
            // Searches the activity for a SurfaceView; if none is found, no player event is
            // posted.
            View adView = ViewFinder.findView(activity, new String[]{"android.view.SurfaceView"});
            if (adView != null) {
                getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, adView);
            }
        }
    }

    public final void displayAd(Object adObject) {
        // If the impression activity class cannot be loaded, the ad object itself is used for the
        // WebView lookup and player data, with no waiting.
        if (!ClassChecker.isClassAvailable("com.chartboost.sdk.view.CBImpressionActivity")) {
            sendWebViewEvent(adObject, "onAdDisplayed", null);
            getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, adObject);
            return;
        }
        AdCidType activityType = AdCidType.CHARTBOOST_REWARDED_MRAID_ACTIVITY;
        // playerSettings.getMd() is passed to waitForActivity as its setting; the callback
        // captures adObject so the null-activity path can still use it.
        Integer settingValue = playerSettings.getMd();
        ChartboostRewardedWrapper wrapper = this;
        kotlin.jvm.functions.Function1<CBImpressionActivity, Unit> callback = activity -> {
            wrapper.onActivityReady(adObject, activity);
            return Unit.INSTANCE;
        };
        AdObjectFactory.waitForActivity(activityType, CBImpressionActivity.class, adObject, settingValue, callback);
    }

    private void onActivityReady(Object adObject, CBImpressionActivity activity) {
        // A null activity from the wait falls back to the current activity; a failed lookup or
        // cast is logged and leaves it null.
        if (activity == null) {
            try {
                activity = (CBImpressionActivity) ActivityHolder.getCurrentActivity();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        // Posted even when activity is null.
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity != null) {
            trackPlayerView(activity);
            adAdapter.showAd(activity);
            sendWebViewEvent(activity, "onAdDisplayed", null);
        } else {
            sendWebViewEvent(adObject, "onAdDisplayed", null);
            getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, adObject);
        }
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // Only this load-time lookup passes a callback, so only a WebView absent at load time
        // triggers the not-verified report.
        sendWebViewEvent(adObject, "onAdLoaded", this::onWebViewReady);
    }

    public final Unit onWebViewReady(@Nullable WebView webView) {
        if (webView != null) {
            return Unit.INSTANCE;
        }
        // A null WebView reports the mediator's ad object and unit id as not verified with reason
        // AD_VALIDATED_ON_DISPLAY; a found WebView needs nothing here, because the extractor
        // callback already attached it.
        getNetworkParams().getEventsBridge().reportNotVerified(getNetworkParams().getMediatorExtraData().getAdObject(), AdFormat.INTERSTITIAL, AdSdk.CHARTBOOST, getNetworkParams().getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getNetworkParams().getVerificationListener(), getNetworkParams().getListener());
        return Unit.INSTANCE;
    }

    public final void sendWebViewEvent(Object adObject, String methodName, @Nullable WebViewCallback callback) {
        // Adapts the optional callback to a Kotlin function that casts the found object to
        // WebView; a null callback stays null.
        kotlin.jvm.functions.Function1<Object, Unit> webViewHandler = callback == null ? null : webView -> callback.onWebView((WebView) webView);
        // The WebView setting is read for the adapter's mediation SDK and the rewarded format;
        // each WebView found is attached to blockingHelper, and the class and method name tell the
        // extractor which event made the request.
        getListenerHolder().extract(new ExtractorParams(getNetworkParams().getScope(), AdCidType.CHARTBOOST_REWARDED_WEBVIEW, adObject, playerSettings.getWebViewConfig().getActualMd(adAdapter.getMediationSdk(), AdFormat.REWARDED), webView -> {
            blockingHelper.attachWebView(webView);
            return Unit.INSTANCE;
        }, ChartboostRewardedWrapper.class, methodName, webViewHandler));
    }

    public final void initRewardedAd() {
        playerSettings = (ChartboostRewardedConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }
}

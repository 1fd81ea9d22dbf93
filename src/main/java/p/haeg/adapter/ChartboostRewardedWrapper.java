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

/**
 * Chartboost rewarded wrapper that picks a mute handler by SDK version and follows the ad into the
 * Chartboost impression activity to track its player and web view.
 */
public class ChartboostRewardedWrapper extends AdWrapperBase {

    public ChartboostRewardedConfig playerSettings;

    @FunctionalInterface
    public interface WebViewCallback {
        Unit onWebView(@Nullable WebView webView);
    }

    public ChartboostRewardedWrapper(@NonNull AdNetworkParams playerWrapperComponent) {
        // createDisplayAd is static and runs before the instance exists, so it cannot depend on
        // playerSettings; the settings are loaded just after.
        super(playerWrapperComponent, createDisplayAd(playerWrapperComponent), false);
        initRewardedAd();
        a(playerWrapperComponent.getAdView(), playerWrapperComponent.getMediatorData(), null, null);
    }

    @Override
    public void onAdSessionCreated(Object obj, MediatorExtraData mediatorExtraData) {
        this.f = new AdProviderAdapter(obj, mediatorExtraData, null, (ChartboostAdListener) i().j());
    }

    public static PlayerConfig createPlayerConfig(AdNetworkParams params) {
        return new PlayerConfig(AdSdk.CHARTBOOST, AdFormat.REWARDED, AdDataType.MRAID, params.getScope(), AdCidType.CHARTBOOST_REWARDED_MEDIA_PLAYER, Dispatchers.getDefault(), Dispatchers.getMain(), null, PlayerConfigOwner.AD, null);
    }

    public static AdFeatureChain createDisplayAd(AdNetworkParams playerWrapperComponent) {
        return new AdFeatureChain(new FeaturesParams(playerWrapperComponent.getEventBus(), playerWrapperComponent.getScope(), AdSdk.CHARTBOOST, AppUtils.toSingletonList("com.chartboost.sdk.view.CBImpressionActivity"), AdFormat.REWARDED, playerWrapperComponent.getMediatorData().i(), playerWrapperComponent.getMediatorData().d(), createPlayer(playerWrapperComponent)));
    }

    public static AudioPlayer createPlayer(AdNetworkParams playerWrapperComponent) {
        // Supported versions use the ExoPlayer handler and the player view is found later as a
        // SurfaceView; other versions use the MediaPlayer handler and player data is signalled on
        // show.
        if (ChartboostUtils.instance.isVersionSupported()) {
            return new ExoPlayerMuteHandler(createPlayerConfig(playerWrapperComponent));
        }
        return new MediaPlayerMuteController(createPlayerConfig(playerWrapperComponent));
    }

    @Override
    public void onAdShown(Object adObject) {
        super.onAdShown(adObject);
        if (!ChartboostUtils.instance.isVersionSupported()) {
            j().a(AdEventType.ON_AD_PLAYER_DATA_READY, adObject);
        }

        // An Activity is shown directly; anything else waits for a CBImpressionActivity to be
        // found.
        if (adObject instanceof Activity) {
            f.showAd((Activity) adObject);
            j().a(AdEventType.ON_AD_ACTIVITY_DISPLAYED, adObject);
            Activity activity = (Activity) adObject;
            trackPlayerView(activity);
            sendWebViewEvent(adObject, "onAdDisplayed", null);
        } else {
            displayAd(adObject);
        }
    }

    @Override
    public void onResume() {
        // Settings are fetched again on resume so the adapter's current config is used.
        initRewardedAd();
    }

    public final void trackPlayerView(Activity activity) {
        if (ChartboostUtils.instance.isVersionSupported()) {
            View adView = ViewFinder.a(activity, new String[]{"android.view.SurfaceView"});
            if (adView != null) {
                j().a(AdEventType.ON_AD_PLAYER_DATA_READY, adView);
            }
        }
    }

    public final void displayAd(Object adObject) {
        // Without the Chartboost activity class present, the ad object itself is used for both the
        // web view and player events.
        if (!ClassChecker.isClassAvailable("com.chartboost.sdk.view.CBImpressionActivity")) {
            sendWebViewEvent(adObject, "onAdDisplayed", null);
            j().a(AdEventType.ON_AD_PLAYER_DATA_READY, adObject);
            return;
        }
        AdCidType activityType = AdCidType.CHARTBOOST_REWARDED_MRAID_ACTIVITY;
        Integer settingValue = playerSettings.e();
        ChartboostRewardedWrapper wrapper = this;
        ResponseCallback<CBImpressionActivity> callback = (ResponseCallback<CBImpressionActivity>) activity -> {
            wrapper.onActivityReady(adObject, activity);
        };
        AdObjectFactory.waitForActivity(activityType, CBImpressionActivity.class, adObject, settingValue, callback);
    }

    /**
     * A null activity from the factory falls back to the current activity; a failed cast is logged
     * and the ad object is used instead.
     */
    private void onActivityReady(Object adObject, CBImpressionActivity activity) {
        if (activity == null) {
            try {
                activity = (CBImpressionActivity) ActivityHolder.a();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        // ON_AD_ACTIVITY_DISPLAYED is sent even when the activity is still null.
        j().a(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity != null) {
            trackPlayerView(activity);
            f.showAd(activity);
            sendWebViewEvent(activity, "onAdDisplayed", null);
        } else {
            sendWebViewEvent(adObject, "onAdDisplayed", null);
            j().a(AdEventType.ON_AD_PLAYER_DATA_READY, adObject);
        }
    }

    @Override
    public void onAdLoaded(Object obj) {
        super.onAdLoaded(obj);
        sendWebViewEvent(obj, "onAdLoaded", this::onWebViewReady);
    }

    /**
     * Finding no web view at load reports the ad as not verified, deferring validation to display;
     * the report names the interstitial format.
     */
    public final Unit onWebViewReady(@Nullable WebView webView) {
        if (webView != null) {
            return Unit.INSTANCE;
        }
        i().f().reportNotVerified(i().i().h(), AdFormat.INTERSTITIAL, AdSdk.CHARTBOOST, i().i().d(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, i().h(), i().k());
        return Unit.INSTANCE;
    }

    public final void sendWebViewEvent(Object obj, String str, @Nullable WebViewCallback callback) {
        // With no callback the extractor receives no handler.
        kotlin.jvm.functions.Function1<Object, Unit> webViewHandler = callback == null ? null : webView -> callback.onWebView((WebView) webView);
        l().extract(new ExtractorParams(i().a(), AdCidType.CHARTBOOST_REWARDED_WEBVIEW, obj, playerSettings.j().getActualMd(f.getNetwork(), AdFormat.REWARDED), g, ChartboostRewardedWrapper.class, str, webViewHandler));
    }

    public final void initRewardedAd() {
        playerSettings = (ChartboostRewardedConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }
}

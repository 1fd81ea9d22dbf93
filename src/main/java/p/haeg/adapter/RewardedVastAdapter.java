/*
 * Chartboost rewarded VAST adapter. Its feature chain uses an ExoPlayer-based mute handler when
 * the Chartboost version is supported, and a MediaPlayer-based one otherwise. onAdDisplayed
 * notifies consumption, posts the displayed event and resolves the activity from the ad object or
 * the current activity. It then posts the activity event and player data, and, only when an
 * activity is found, shows the ad and asynchronously extracts the VAST WebView to attach to the JS
 * wrapper flow.
 */
package p.haeg.adapter;

import kotlinx.coroutines.Dispatchers;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class RewardedVastAdapter extends AdNetworkAdapterBase {

    public ChartboostRewardedConfig adConfig;

    public RewardedVastAdapter(@NonNull AdNetworkParams adParams) {
        super(adParams, buildAdParams(adParams));
        loadAdConfig();
        // Initialises without an ad object; the mediator extra data supplies what is needed until
        // display.
        initAd(null, adParams.getMediatorExtraData(), null);
    }

    @Override
    public void createAdWrapper(Object adObject, MediatorExtraData extraData) {
        // The provider cast assumes this adapter's params always carry an AdProvider.
        setAdWrapper(new RewardedPlayerData(adObject, extraData, AdHtmlType.REWARDED_AD_VAST, (AdProvider) getAdNetworkParams().getAdData()));
    }

    @Override
    public void onAdDisplayed(@Nullable Object adObject) {
        // Consumption is checked on the mediator's ad object, not the incoming ad object.
        notifyUserConsumed(getAdNetworkParams().getMediatorExtraData().getAdObject());
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject);

        Activity activity = null;
        // An ad object that is itself an Activity is used directly; otherwise the current activity
        // is looked up.
        if (adObject instanceof Activity) {
            activity = (Activity) adObject;
        } else {
            activity = ActivityHolder.getCurrentActivity();
        }

        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);

        // Runs before the null check, so player data is dispatched even when no activity was
        // found.
        dispatchPlayerData(activity, adObject);

        Activity finalActivity = activity;
        if (finalActivity == null) { return; }

        getAdWrapper().showAd(finalActivity);
        sendVastWebviewReady(activity);
    }

    public final void dispatchPlayerData(Activity activity, Object adObject) {
        if (ChartboostUtils.INSTANCE.isVersionSupported()) {
            // With a supported version the player is the first SurfaceView in the activity. If
            // none is found, no player data event is posted.
            View view = ViewFinder.findView(activity, new String[]{"android.view.SurfaceView"});
            if (view != null) {
                getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, view);
            }
        } else {
            getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, adObject);
        }
    }

    public final void sendVastWebviewReady(Activity activity) {
        // The extractor is given the VAST WebView config and a callback that attaches the found
        // WebView. The callback returns Unit to fit a Kotlin function type.
        getListenerHolder()
                .extract(new ExtractorParams(getAdNetworkParams().getScope(),
                        AdCidType.CHARTBOOST_REWARDED_VAST_WEBVIEW,
                        activity,
                        adConfig.getWebViewConfig().getMd(),
                        webView -> { getJsWrapperFlow().attachWebView(webView); return Unit.INSTANCE; },
                        RewardedVastAdapter.class,
                        "onAdDisplayed",
                        null));
    }

    public static AdFeatureChain buildAdParams(@NonNull AdNetworkParams adParams) {
        FeaturesParams container = new FeaturesParams(adParams.getEventBus(),
                adParams.getScope(),
                AdSdk.CHARTBOOST,
                AppUtils.toSingletonList("com.chartboost.sdk.view.CBImpressionActivity"),
                AdFormat.REWARDED,
                adParams.getMediatorExtraData().getMediatorSdk(),
                adParams.getMediatorExtraData().getAdUnitId(),
                createPlayerWrapper(adParams));

        return new AdFeatureChain(container);
    }

    public static AudioPlayer createPlayerWrapper(AdNetworkParams adParams) {
        // Both branches build the same player config; only the mute handler type depends on the
        // Chartboost version.
        if (ChartboostUtils.INSTANCE.isVersionSupported()) {
            return new ExoPlayerMuteHandler(buildPlayerConfig(adParams));
        }
        return new MediaPlayerMuteController(buildPlayerConfig(adParams));
    }

    public static PlayerConfig buildPlayerConfig(AdNetworkParams adParams) {
        return new PlayerConfig(AdSdk.CHARTBOOST,
                AdFormat.REWARDED,
                AdDataType.VAST,
                adParams.getScope(),
                AdCidType.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD,
                null);
    }

    public final void loadAdConfig() {
        adConfig = (ChartboostRewardedConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }
}

/*
 * Adapter for Chartboost rewarded ads. The constructor builds an AdFeatureChain whose audio player
 * depends on the SDK version, loads the rewarded config from AdapterManager, then binds the ad. On
 * load and on display, sendWebViewEvent asks the listener holder to find the ad's web view and
 * attach it to verificationTracker. setAdObject posts player data on the event bus. The ad's JSON
 * comes from the data holder of adapter, which attachListener sets.
 */
package p.haeg.adapter;

import kotlinx.coroutines.Dispatchers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

import kotlin.Unit;

public class ChartboostRewardedAd extends AdNetworkAdapter {

    public ChartboostRewardedConfig rewardedAdConfig;


    public ChartboostRewardedAd(@NonNull AdNetworkParams adNetworkParams) {
        // createAdPlayer is static because it is evaluated inside the super call, before instance
        // fields exist.
        super(adNetworkParams, createAdPlayer(adNetworkParams));
        // Must run before bindAd, since sendWebViewEvent reads rewardedAdConfig.
        initConfig();
        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null);
    }

    public static AdFeatureChain createAdPlayer(AdNetworkParams adNetworkParams) {
        return new AdFeatureChain(
                new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.CHARTBOOST,
                        AppUtils.toSingletonList("com.chartboost.sdk.view.CBImpressionActivity"),
                        AdFormat.REWARDED,
                        adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                        adNetworkParams.getMediatorExtraData().getAdUnitId(),
                        createPlayerAdapter(adNetworkParams)

                )
        );
    }

    public static AudioPlayer createPlayerAdapter(AdNetworkParams adNetworkParams) {
        // Supported versions get the ExoPlayer-based mute handler, others the MediaPlayer one;
        // both receive the same player config.
        if (ChartboostUtils.INSTANCE.isVersionSupported()) {
            return new ExoPlayerMuteHandler(createPlayerConfig(adNetworkParams));
        } else {
            return new MediaPlayerMuteController(createPlayerConfig(adNetworkParams));
        }
    }

    public static PlayerConfig createPlayerConfig(AdNetworkParams adNetworkParams) {
        // Player work uses the default dispatcher, and the main dispatcher is passed alongside.
        return new PlayerConfig(AdSdk.CHARTBOOST, AdFormat.REWARDED, AdDataType.JSON, adNetworkParams.getScope(), AdCidType.CHARTBOOST_REWARDED_MEDIA_PLAYER, Dispatchers.getDefault(), Dispatchers.getMain(), null, PlayerConfigOwner.AD, null);
    }

    @Override
    @Nullable
    public JSONObject extractJson(@NonNull Object adObject) {
        // Returns null when there is no adapter data; if the data is not a JSONObject, the cast
        // throws ClassCastException.
        AdDataHolder loader = adapter.getAdInfo();
        Object loaderData = loader != null ? loader.getData() : null;
        return loaderData != null ? (JSONObject) loaderData : null;
    }

    @Override
    public void attachListener(Object contextRef, MediatorExtraData networkAd) {
        // Replaces adapter on every call; the network params' ad data must be an AdProvider, or
        // the cast throws.
        adapter = new RewardedPlayerData(contextRef, networkAd, AdHtmlType.REWARDED_AD_JSON, (AdProvider) getNetworkParams().getAdData());
    }

    @Override
    @Nullable
    public Object findAd(@Nullable Object adObject, @Nullable String methodName) {
        // Both arguments are ignored; the result is whatever the network params' data holder
        // currently holds.
        AdDataHolder loader = getNetworkParams().getAdData();
        return loader != null ? loader.getData() : null;
    }

    @Override
    public void setAdObject(@Nullable Object adObject) {
        super.setAdObject(adObject);
        // Older SDK versions post the ad object itself. Newer ones post a SurfaceView found in the
        // current activity, and post nothing when none is found.
        if (!ChartboostUtils.INSTANCE.isVersionSupported()) {
            getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, adObject);
        } else {
            View view = ViewFinder.findView(ActivityHolder.getCurrentActivity(), new String[]{"android.view.SurfaceView"});
            if (view != null) {
                getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, view);
            }
        }
    }


    @Nullable
    @Override
    public Object prepareAd(@Nullable Object response) {
        // The display step only sends the web-view event and always returns null.
        sendWebViewEvent(response, "onAdDisplayedExcludeData");
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object response) {
        super.onAdLoaded(response);
        sendWebViewEvent(response, "onAdLoaded");
    }

    public final void sendWebViewEvent(Object adObject, String methodName) {
        // rewardedAdConfig must already be set by initConfig, or getWebViewConfig throws
        // NullPointerException.
        getListenerHolder().extract(new ExtractorParams(
                getNetworkParams().getScope(),
                AdCidType.CHARTBOOST_REWARDED_JSON_WEBVIEW,
                adObject,
                rewardedAdConfig.getWebViewConfig().getMd(),
                webView -> {
                    // Every web view the extractor reports is attached to the verification
                    // tracker.
                    verificationTracker.attachWebView(webView);
                    return Unit.INSTANCE;
                },
                ChartboostRewardedAd.class,
                methodName,
                null
        ));
    }

    public final void initConfig() {
        // The cast throws if AdapterManager holds another type for this SDK and format.
        rewardedAdConfig = (ChartboostRewardedConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }
}

/*
 * Wraps an AppLovin rewarded ad for verification. The constructor builds a feature chain with an
 * audio player, loads the rewarded config from AdapterManager, and initialises the ad. When ad
 * data is bound, it creates an ApplovinRewardedAdapter. On load, it extracts URL keys from that
 * adapter's JSON data and reports the ad as validated on display. setAdObject then finds the ad's
 * WebView and, when the player activities qualify, polls for the AppLovin fullscreen activity to
 * locate the player view, show the ad and post display events. viewKeys links load and show:
 * WebView validation is skipped while it is null.
 */
package p.haeg.adapter;

import kotlinx.coroutines.Dispatchers;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinFullscreenActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import kotlin.Unit;

public class AppLovinRewardedAdapter extends AdWrapperBase {

    /**
     * Filled in onAdLoaded and read in setAdObject and onActivityReady; it stays null if
     * onAdLoaded has not run first.
     */
    public Set<String> viewKeys;

    /**
     * Dereferenced without a null check in onInit, setAdObject and onActivityReady, so loadConfig
     * must have run before any of them.
     */
    public RewardedAdapter config;
    public final AdSdkCacheCleaner rewardTracker;

    public AppLovinRewardedAdapter(@NonNull AdNetworkParams params) {
        // createAd is static because it is evaluated as an argument to super, before any instance
        // field is set.
        super(params, createAd(params), false);
        rewardTracker = new AdSdkCacheCleaner(params.getMediatorExtraData().getMediatorSdk());
        // config is loaded before initAd is called.
        loadConfig();
        initAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    public static AdFeatureChain createAd(AdNetworkParams adNetworkParams) {
        return new AdFeatureChain(new FeaturesParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.APPLOVIN,
                getPlayerActivities(), AdFormat.REWARDED, adNetworkParams.getMediatorExtraData().getMediatorSdk(), adNetworkParams.getMediatorExtraData().getAdUnitId(),
                createPlayer(adNetworkParams)));
    }

    public static AudioPlayer createPlayer(AdNetworkParams adNetworkParams) {
        // The audio player is chosen by SDK version: a supported version gets an AudioTrackPlayer
        // with the audio-track tag, other versions get a MediaPlayerMuteController with the
        // media-player tag.
        boolean useAudioTrack = AppLovinJsonParser.INSTANCE.isVersionSupported(AppLovinAdapter.Factory.getVersion());

        return useAudioTrack ?
                new AudioTrackPlayer(createMraidAd(adNetworkParams, AdCidType.APPLOVIN_REWARDED_MRAID_AUDIO_TRACK)) :
                new MediaPlayerMuteController(createMraidAd(adNetworkParams, AdCidType.APPLOVIN_REWARDED_MRAID_MEDIA_PLAYER));
    }

    public static PlayerConfig createMraidAd(AdNetworkParams adNetworkParams, AdCidType audioType) {
        return new PlayerConfig(AdSdk.APPLOVIN, AdFormat.REWARDED, AdDataType.MRAID,
                adNetworkParams.getScope(), audioType,
                Dispatchers.getDefault(), Dispatchers.getMain(),
                audioType.toString(), PlayerConfigOwner.AD, null);
    }

    /**
     * Both fullscreen activity class names are used for the feature chain and again in setAdObject
     * to decide whether polling starts.
     */
    public static List<String> getPlayerActivities() {
        List<String> activities = new ArrayList<>();
        activities.add("com.applovin.adview.AppLovinFullscreenActivity");
        activities.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return activities;
    }

    @Override
    public void onInit() {
        rewardTracker.cleanupByNetwork(config.getRmDetails(), getNetworkParams().getMediatorExtraData());
    }

    @Override
    public void onAdDataBound(Object ad, MediatorExtraData mediatorData) {
        AdDataHolder rewardedAdData = getNetworkParams().getAdData();
        // Without ad data the wrapper is not replaced, so adAdapter keeps whatever value it already had.
        if (rewardedAdData == null) {
            return;
        }

        // The bound data must be a VideoAdResponse; any other AdDataHolder type fails the cast
        // here.
        adAdapter = new ApplovinRewardedAdapter(ad, mediatorData, null, (VideoAdResponse) rewardedAdData);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // adAdapter is dereferenced without a check, so it must already exist, normally created by
        // onAdDataBound.
        adAdapter.onAdLoaded(adObject);

        AdDataHolder dataHolder = adAdapter.getAdInfo();

        // json stays null when the presenter or its data is missing, and that null is passed to
        // ClassChecker.extractUrls.
        JSONObject json = null;
        if (dataHolder != null && dataHolder.getData() != null) {
            json = (JSONObject) dataHolder.getData();
        }

        viewKeys = ClassChecker.extractUrls(json);
        // The ad is reported as not verified with AD_VALIDATED_ON_DISPLAY, so verification moves
        // to the show path in setAdObject.
        getNetworkParams().getEventsBridge().reportNotVerified(
                getNetworkParams().getMediatorExtraData().getAdObject(),
                AdFormat.REWARDED, AdSdk.APPLOVIN, adAdapter.getAdUnitId(),
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getNetworkParams().getVerificationListener(), getNetworkParams().getListener()
        );

    }

    @Override
    public void setAdObject(Object adObject) {
        super.setAdObject(adObject);

        // The WebView is located with the metadata for the adapter's own SDK in the rewarded
        // format.
        WebView webView = AdObjectFactory.findObject(AdCidType.APPLOVIN_REWARDED_WEBVIEW, WebView.class, adObject,
                config.getWebViewConfig().getActualMd(adAdapter.getSdk(), AdFormat.REWARDED));

        if (webView != null) {
            blockingHelper.attachWebView(webView);
            if (viewKeys != null) {
                validateWebView(new WeakReference<>(webView), viewKeys);
            }
        }

        // Polling starts only when containsVerifiableUrl accepts the player activity list;
        // otherwise only the WebView found above is handled.
        boolean pollerEnabled = containsVerifiableUrl(getPlayerActivities());

        if (!pollerEnabled) {
            return;
        }

        // The poller repeatedly asks ActivityHolder for the current activity and keeps it only
        // when it is an AppLovinFullscreenActivity. Timeout, initial delay and multiplier come
        // from the polling config, with the multiplier truncated to int.
        DynamicPoller.DynamicPollerFactory.<AppLovinFullscreenActivity>create(
                new DynamicPollerParams(config.getPollingConfig().getTimeoutMS(), config.getPollingConfig().getInitialDelayMS(), (int) config.getPollingConfig().getDelayMultiplayer(),
                        getNetworkParams().getScope(), Dispatchers.getMain(), Dispatchers.getDefault(),
                        AppLovinRewardedAdapter.class.getSimpleName(), AppLovinFullscreenActivity.class.getSimpleName()),
                () -> {
                    Activity activity = ActivityHolder.getCurrentActivity();
                    return activity instanceof AppLovinFullscreenActivity
                            ? ((AppLovinFullscreenActivity) activity)
                            : null;
                },
                activity -> onActivityReady(webView, activity)
        );
    }

    /**
     * A null activity does nothing and still returns Unit, as the poller callback requires.
     */
    private Unit onActivityReady(WebView webView, AppLovinFullscreenActivity activity) {
        if (activity != null) {
            // Find the player view using the MRAID player's view package keys
            String[] keys = config.getPlayerConfig(AdDataType.MRAID).getPlayerViewPackageKeys();
            // Null keys skip the view search, so no player-data event is posted.
            View audioPlayerView = keys == null ? null : ViewFinder.findView(activity,
                    keys);
            if (audioPlayerView != null) {
                getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, audioPlayerView);
            }

            // The ad is shown before the activity-displayed event is posted, so listeners see the
            // event after showAd.
            adAdapter.showAd(activity);
            getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);

            // A WebView not found in setAdObject is looked up in the activity's view tree now,
            // then attached and validated the same way.
            if (webView == null) {
                webView = HtmlUtils.findWebView(activity);
                blockingHelper.attachWebView(webView);
                if (viewKeys != null) {
                    validateWebView(new WeakReference<>(webView), viewKeys);
                }
            }
        }
        return Unit.INSTANCE;
    }

    public final void loadConfig() {
        config = (RewardedAdapter) AdapterManager.getInstance().getAdapterObject(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    @Override
    public void stopTracking() {
        // Stopping tracking only reloads config from AdapterManager.
        loadConfig();
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // The keys are cleared in place after the base release, so later validation has nothing to
        // check.
        if (viewKeys != null) {
            viewKeys.clear();
        }
    }

}

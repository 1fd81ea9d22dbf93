/*
 * Tracks an AppLovin interstitial shown through a mediator. The constructor builds a feature chain
 * with an audio-track player, loads the interstitial config, then binds the ad. When setAdObject
 * reports display, the code finds the AppLovin fullscreen activity, either at once or by polling.
 * notifyDisplayed then shows the ad there, posts display events, looks up the player view and
 * starts web-view extraction through trackEvent. The polling, player, JSON and network settings
 * these steps read all come from config.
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
import com.applovin.adview.AppLovinFullscreenActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import kotlin.Unit;

public class AppLovinInterstitialAd extends AdNetworkAdapter {

    public InterstitialConfig config;

    public final AdSdkCacheCleaner helper;

    public AppLovinInterstitialAd(@NonNull AdNetworkParams params) {
        super(params, createRequest(params));
        this.helper = new AdSdkCacheCleaner(params.getMediatorExtraData().getMediatorSdk());
        // config is loaded before bindAd, because later callbacks read its configs.
        loadAdapter();
        bindAd(params.getAdView(), params.getMediatorExtraData(), null);
    }

    /**
     * This method is static because its result goes to super before any instance state exists. It
     * passes both fullscreen activity names, the mediator SDK and ad unit id, and a new audio
     * player.
     */
    public static AdFeatureChain createRequest(AdNetworkParams params) {
        return new AdFeatureChain(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.APPLOVIN,
                getFullscreenActivities(),
                AdFormat.INTERSTITIAL,
                params.getMediatorExtraData().getMediatorSdk(),
                params.getMediatorExtraData().getAdUnitId(),
                createAudioTrack(params)
        ));
    }

    public static AudioPlayer createAudioTrack(AdNetworkParams params) {
        // The audio track cid serves both as the data type and, through toString, as the player
        // name.
        return new AudioTrackPlayer(
                new PlayerConfig(
                        AdSdk.APPLOVIN,
                        AdFormat.INTERSTITIAL,
                        AdDataType.JSON,
                        params.getScope(),
                        AdCidType.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        AdCidType.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }
    @Override
    public @Nullable Object prepareAd(@Nullable Object adObject) {
        return null;
    }



    @Override
    public void attachListener(Object adUnit, MediatorExtraData adHandle) {
        AdDataHolder json = getNetworkParams().getAdData();
        // Without ad data no wrapper is created and adapter keeps its earlier value; otherwise the
        // data is cast to VideoAdResponse.
        if(json == null) return;
        this.adapter = new AdWrapper(adUnit, adHandle,AdType2.INTERSTITIAL_AD_JSON, (VideoAdResponse) json);
    }

    @Override
    public @Nullable Object findAd(@Nullable Object ad, @Nullable String adItem) {
        trackEvent(ad, "onAdLoadedExcludeData");
        return ad;
    }

    @Override
    public void setAdObject(@Nullable Object adObject) {
        // The mediator's stored ad object, not the adObject argument, is reported as consumed
        // before the display event is posted.
        notifyUserConsumed(getNetworkParams().getMediatorExtraData().getAdObject());
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject);
        if(!containsVerifiableUrl(getFullscreenActivities())) {
            return;
        }

        // If the current activity is not an AppLovin fullscreen activity yet, the code polls until
        // an AppLovinFullscreenActivity appears.
        Activity activity = ActivityHolder.getCurrentActivity();
        // This check matches by class name against both fullscreen activity names, while the
        // poller accepts only AppLovinFullscreenActivity instances.
        if(activity != null && getFullscreenActivities().contains(activity.getClass().getName())) {
            notifyDisplayed(activity, adObject);
        } else {
            scheduleDisplay(adObject);
        }
    }

    public final void notifyDisplayed(Activity activity, Object ad) {
        if (activity == null) return;

        // Only an AppLovinFullscreenActivity instance triggers showAd; the events and tracking
        // below run for any non-null activity.
        if (activity instanceof AppLovinFullscreenActivity) {
            adapter.showAd(activity);
        }

        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);
        trackEvent(activity, "onAdDisplayed");

        // The lookup uses the package keys from the JSON player config; with no keys, the
        // player-data event is skipped.
        String[] keys = config.getPlayerConfig(AdDataType.JSON).getPlayerViewPackageKeys();
        View playerView = keys == null ? null : ViewFinder.findView(activity, keys);
        if (playerView != null) {
            getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, playerView);
        }

        // trackEvent runs twice per display, once with the activity and once with the ad object,
        // and both calls carry the tag onAdDisplayed.
        trackEvent(ad, "onAdDisplayed");
    }

    @Override
    @Nullable
    public JSONObject extractJson(@NonNull Object adObject) {
        AdDataHolder holder = adapter.getAdInfo();
        if (holder == null) {
            return null;
        }
        Object data = holder.getData();
        return data != null ? (JSONObject) data : null;
    }

    public final void loadAdapter() {
        config = (InterstitialConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    public final void scheduleDisplay(Object ad) {
        // Casting the delay multiplier to int drops any fraction, so 1.5 becomes 1. The supplier
        // yields null until the current activity is an AppLovinFullscreenActivity, and the
        // activity it finds goes to showAndReport.
        DynamicPoller.DynamicPollerFactory.create(new DynamicPollerParams(
                config.getPollingConfig().getTimeoutMS(),
                config.getPollingConfig().getInitialDelayMS(),
                (int) config.getPollingConfig().getDelayMultiplayer(),
                getNetworkParams().getScope(),
                AppLovinInterstitialAd.class.getSimpleName(),
                AppLovinInterstitialAd.class.getSimpleName()
        ),
        () -> {
            Activity activity = ActivityHolder.getCurrentActivity();
            return activity instanceof AppLovinFullscreenActivity ? activity : null;
        },
        given -> showAndReport(ad, (Activity) given));
    }

    private Unit showAndReport(Object ad, Activity activity){
        notifyDisplayed(activity, ad);
        return Unit.INSTANCE;
    }

    /**
     * The second parameter, despite its name, receives the event tag from callers, such as
     * onAdDisplayed. Each web view the extractor finds is attached to verificationTracker.
     */
    public final void trackEvent(Object adObject, String adLoadUnitId) {
        getListenerHolder().extract(new ExtractorParams(
            getNetworkParams().getScope(),
            AdCidType.APPLOVIN_INTERSTITIAL_JSON_WEBVIEW,
            adObject,
            config.getJsonConfig().getJsonMD(),
                webView -> {
                    verificationTracker.attachWebView(webView);
                    return Unit.INSTANCE;
                },
            AppLovinInterstitialAd.class,
            adLoadUnitId,
                null
        ));
    }

    public static List<String> getFullscreenActivities(){
        // A new mutable list is built on each call, so changes made by one caller never reach
        // another.
        List<String> fullscreenActivities = new ArrayList<>();
        fullscreenActivities.add("com.applovin.adview.AppLovinFullscreenActivity");
        fullscreenActivities.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return  fullscreenActivities;
    }

    @Override
    public void onInit() {
        // This reads config, so it depends on loadAdapter having run in the constructor.
        helper.cleanupByNetwork(config.getAdNetworkDetails(), this.getNetworkParams().getMediatorExtraData());
    }
}

/*
 * Handles a rewarded ad whose data arrives as JSON, built on AdNetworkAdapter. The constructor
 * chooses a player by whether the JSON parser supports the SDK version, loads the network config
 * into rewardedAd, and then calls bindAd with the ad view. attachListener builds the adapter from
 * the params' ad data. On display, setAdObject posts ON_AD_DISPLAYED. If no verifiable class
 * matches, it reports the current activity and stops there. Otherwise it reports the current
 * activity, or polls for one, which extracts the WebView for verificationTracker and looks for a
 * player view.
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

public class RewardedAdController extends AdNetworkAdapter {

    /**
     * Created for the mediator SDK; onInit uses it to clean up with rewardedAd's details.
     */
    public final AdSdkCacheCleaner rewardTracker;
    /**
     * Set by initRewardedAd and read on display, polling and init, so it must be loaded before any
     * of those run.
     */
    public RewardedAdapter rewardedAd;

    public RewardedAdController(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdConfig(adNetworkParams));
        this.rewardTracker = new AdSdkCacheCleaner(adNetworkParams.getMediatorExtraData().getMediatorSdk());
        // rewardTracker and rewardedAd are both assigned before bindAd runs.
        initRewardedAd();
        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null);
    }

    public static AdFeatureChain createAdConfig(final AdNetworkParams adNetworkParams) {
        return new AdFeatureChain(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.APPLOVIN,
                getFullscreenActivityClasses(),
                AdFormat.REWARDED,
                adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                adNetworkParams.getMediatorExtraData().getAdUnitId(),
                createPlayerConfig(adNetworkParams)
        ));
    }

    public static AudioPlayer createPlayerConfig(AdNetworkParams adNetworkParams) {
        AdCidType type;
        // A supported version uses the audio-track player and its type; any other version uses the
        // media-player mute controller.
        if (AppLovinJsonParser.INSTANCE.isVersionSupported(AppLovinAdapter.Factory.getVersion())) {
            type = AdCidType.APPLOVIN_REWARDED_JSON_AUDIO_TRACK;
            return new AudioTrackPlayer(buildPlayerConfig(adNetworkParams, type));
        } else {
            type = AdCidType.APPLOVIN_REWARDED_JSON_MEDIA_PLAYER;
            return new MediaPlayerMuteController(buildPlayerConfig(adNetworkParams, type));
        }

    }

    public static PlayerConfig buildPlayerConfig(AdNetworkParams adNetworkParams, AdCidType type) {
        return new PlayerConfig(
                AdSdk.APPLOVIN,
                AdFormat.REWARDED,
                AdDataType.JSON,
                adNetworkParams.getScope(),
                type,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                type.toString(),
                PlayerConfigOwner.AD,
                null
        );
    }

    @Override
    @Nullable
    public Object findAd(@Nullable Object ad, @Nullable final String adHtmlType) {
        return ad;
    }

    @Override
    @Nullable
    public JSONObject extractJson(@NonNull Object ad) {
        // Reads the inherited adapter's info, not the ad argument. It returns null when the holder
        // or its data is null, and the cast throws if the data is not a JSONObject.
        AdDataHolder holder = adapter.getAdInfo();
        if (holder == null) {
            return null;
        }
        Object data = holder.getData();
        return data != null ? (JSONObject) data : null;
    }

    @Override
    @Nullable
    public Object prepareAd(@Nullable Object ad) {
        // Always null here.
        return null;
    }

    @Override
    public void attachListener(Object adObject, MediatorExtraData data) {
        AdDataHolder adDataHolder = getNetworkParams().getAdData();
        // Without ad data, no adapter is created and adapter keeps its earlier value.
        if (adDataHolder == null) {
            return;
        }
        // The ad data is cast to VideoAdResponse.
        adapter = new ApplovinRewardedAdapter(adObject, data, AdHtmlType.REWARDED_AD_JSON, (VideoAdResponse) adDataHolder);
    }

    @Override
    public void setAdObject(@Nullable Object adObject) {
        // The current activity is reported here only when no verifiable class matches.
        // Otherwise it is reported once below.
        Activity current = ActivityHolder.getCurrentActivity();
        boolean verifiable = containsVerifiableUrl(getFullscreenActivityClasses());
        // Only when no verifiable class matches is the current activity reported on this line.
        if (!verifiable && current != null) {
            onActivityDisplayed(current);
        }
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject);

        if (!verifiable) {
            return;
        }
        // The activity is read again; it can differ from the one read above.
        Activity activity = ActivityHolder.getCurrentActivity();
        // showAd is called only when the activity is an AppLovinFullscreenActivity; any non-null
        // activity is still reported.
        if (activity instanceof AppLovinFullscreenActivity) {
            adapter.showAd(activity);
        }
        if (activity != null) {
            onActivityDisplayed(activity);
        } else {
            // With no foreground activity yet, a poller waits for one.
            scheduleActivityWait();
        }
    }

    public final void onActivityDisplayed(Activity activity) {
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);
        trackDisplay(activity);
        String[] keys = rewardedAd.getPlayerConfig(AdDataType.JSON).getPlayerViewPackageKeys();
        // Null keys skip the view search, and a view is posted only if one is found.
        View view = keys == null ? null : ViewFinder.findView(activity, keys);
        if (view != null) {
            getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, view);
        }
    }

    /**
     * Builds a new two-entry list on each call.
     */
    public static List<String> getFullscreenActivityClasses() {
        List<String> classes = new ArrayList<>();
        classes.add("com.applovin.adview.AppLovinFullscreenActivity");
        classes.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return classes;
    }

    public final void trackDisplay(Object adType) {
        // Each WebView extracted with the config's JSON descriptor is attached to
        // verificationTracker.
        getListenerHolder().extract(new ExtractorParams(
                getNetworkParams().getScope(),
                AdCidType.APPLOVIN_REWARDED_JSON_WEBVIEW,
                adType,
                rewardedAd.getJsonConfig().getJsonMD(),
                webView -> {
                    verificationTracker.attachWebView(webView);
                    return Unit.INSTANCE;
                },
                RewardedAdController.class,
                "onAdDisplayed",
                null
        ));
    }

    @Override
    public void onInit() {
        rewardTracker.cleanupByNetwork(rewardedAd.getRmDetails(), getNetworkParams().getMediatorExtraData());
    }

    public final void scheduleActivityWait() {
        // Timing comes from rewardedAd's polling config. The delay multiplier is cast to int, so
        // 1.5 becomes 1.
        DynamicPoller.DynamicPollerFactory.create(
                new DynamicPollerParams(
                        rewardedAd.getPollingConfig().getTimeoutMS(),
                        rewardedAd.getPollingConfig().getInitialDelayMS(),
                        (int) rewardedAd.getPollingConfig().getDelayMultiplayer(),
                        getNetworkParams().getScope(),
                        Dispatchers.getMain(),
                        Dispatchers.getDefault(),
                        RewardedAdController.class.getSimpleName(),
                        RewardedAdController.class.getSimpleName()
                ),
                ActivityHolder::getCurrentActivity,
                value -> handleActivity((Activity) value)
        );
    }

    private Unit handleActivity(Activity value) {
        // Null results from the poller are ignored.
        if (value != null) {
            onActivityDisplayed(value);
        }
        return Unit.INSTANCE;
    }

    public final void initRewardedAd() {
        AdapterManager adapterManager = AdapterManager.getInstance();
        Object adapterObject = adapterManager.getAdapterObject(AdSdk.APPLOVIN, AdFormat.REWARDED);
        // The manager's untyped object for this SDK and format is cast to RewardedAdapter.
        this.rewardedAd = (RewardedAdapter) adapterObject;
    }
}

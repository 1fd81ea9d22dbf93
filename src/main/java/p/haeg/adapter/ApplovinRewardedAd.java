/*
 * Tracks a rewarded ad from AdSdk.APPLOVIN that is shown in one of two fullscreen activity
 * classes. The constructor builds a feature chain naming those activities and an audio player,
 * fetches the shared RewardedAdapter config, then calls initAd. When the ad is displayed,
 * onAdDisplayed posts an event and finds the activity, either at once or later through
 * AdObjectFactory. onActivityDisplayed then shows the wrapper, looks for the player view and
 * extracts a web view for the JS wrapper flow. rewardedAdapter is read by onInit and both display
 * methods.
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
import java.util.Objects;

import kotlin.Unit;

public class ApplovinRewardedAd extends AdNetworkAdapterBase {

    public RewardedAdapter rewardedAdapter;
    public final AdSdkCacheCleaner playerHelper;

    public ApplovinRewardedAd(@NonNull AdNetworkParams networkParams) {
        super(networkParams, createAdData(networkParams));
        // Built from the mediator SDK so that onInit can clean up cached data for this network.
        playerHelper = new AdSdkCacheCleaner(networkParams.getMediatorExtraData().getMediatorSdk());
        initAdapter();
        initAd(networkParams.getAdView(), networkParams.getMediatorExtraData(), null);
    }

    /**
     * Static because it is evaluated as an argument to super(...), before any instance state
     * exists.
     */
    public static AdFeatureChain createAdData(AdNetworkParams networkParams) {
        return new AdFeatureChain(
                new FeaturesParams(
                        networkParams.getEventBus(),
                        networkParams.getScope(),
                        AdSdk.APPLOVIN,
                        getFullscreenActivities(),
                        AdFormat.REWARDED,
                        networkParams.getMediatorExtraData().getMediatorSdk(),
                        networkParams.getMediatorExtraData().getAdUnitId(),
                        createPlayer(networkParams)
                )
        );
    }

    /**
     * Returns a new list on each call. onAdDisplayed also checks these names with
     * containsVerifiableUrl.
     */
    public static List<String> getFullscreenActivities() {
        List<String> activities = new ArrayList<>();

        activities.add("com.applovin.adview.AppLovinFullscreenActivity");
        activities.add("com.applovin.adview.AppLovinFullscreenThemedActivity");

        return activities;
    }

    public static AudioPlayer createPlayer(AdNetworkParams networkParams) {
        // The network SDK version picks the player. A supported version gets an AudioTrackPlayer
        // with the AUDIO_TRACK cid; any other version gets a MediaPlayerMuteController with the
        // MEDIA_PLAYER cid.
        return AppLovinJsonParser.INSTANCE.isVersionSupported(AppLovinAdapter.Factory.getVersion()) ?
                new AudioTrackPlayer(createVastPlayer(networkParams, AdCidType.APPLOVIN_REWARDED_VAST_AUDIO_TRACK))
                : new MediaPlayerMuteController(createVastPlayer(networkParams, AdCidType.APPLOVIN_REWARDED_VAST_MEDIA_PLAYER));
    }

    /**
     * The same AdCidType is passed both as the cid and, through toString, as a string argument.
     */
    public static PlayerConfig createVastPlayer(AdNetworkParams networkParams, AdCidType type) {
        return new PlayerConfig(
                AdSdk.APPLOVIN,
                AdFormat.REWARDED,
                AdDataType.VAST,
                networkParams.getScope(),
                type,
                Dispatchers.getDefault(),
                Dispatchers.getIO(),
                type.toString(),
                PlayerConfigOwner.AD,
                null
        );
    }

    @Override
    public void onAdDisplayed(@Nullable Object storedAd) {
        // Posted before the verification check, so listeners see the display even when nothing
        // further is done.
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, storedAd);

        List<String> packageKeys = getFullscreenActivities();

        if (!containsVerifiableUrl(packageKeys)) return;

        Activity activity = ActivityHolder.getCurrentActivity();

        // With no current activity, waitForActivity defers the work using the VAST metadata. The
        // callback returns Unit.INSTANCE because it implements a Kotlin function type.
        if (activity == null) {
            AdObjectFactory.waitForActivity(
                    AdCidType.APPLOVIN_REWARDED_VAST_ACTIVITY,
                    Activity.class,
                    storedAd,
                    rewardedAdapter.getActivityConfig().getVastMD(),
                    foundActivity -> {
                        onActivityDisplayed(foundActivity);
                        return Unit.INSTANCE;
                    }
            );
        } else {
            onActivityDisplayed(activity);
        }

    }

    public final void onActivityDisplayed(Activity activity) {
        // Posted even when activity is null, before the null check returns.
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);

        if (activity == null) return;

        // Other activity types skip showAd but still go through the player-view and web-view
        // steps.
        if (activity instanceof AppLovinFullscreenActivity) {
            getAdWrapper().showAd(activity);
        }

        String[] keys = rewardedAdapter
                        .getPlayerConfig(AdDataType.VAST)
                        .getPlayerViewPackageKeys();
        // The view search is skipped when the VAST player config has no package keys.
        // ON_AD_PLAYER_DATA_READY is posted only when a view is found.
        View playerView = keys == null ? null : ViewFinder.findView(
                activity,
                keys
        );
        if (playerView != null) {
            getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, playerView);
        }

        // Each web view found by extraction is attached to the JS wrapper flow. The class and
        // "onAdDisplayed" are passed along with the other parameters.
        ExtractorParams params = new ExtractorParams(
                getNetworkParams().getScope(),
                AdCidType.APPLOVIN_REWARDED_VAST_WEBVIEW,
                activity,
                rewardedAdapter.getWebViewConfig().getVastMD(),
                webView -> {
                    getJsWrapperFlow().attachWebView(webView);
                    return Unit.INSTANCE;
                },
                ApplovinRewardedAd.class,
                "onAdDisplayed",
                null
        );
        getListenerHolder().extract(params);
    }

    @Override
    public void createAdWrapper(Object storedAd, MediatorExtraData mediatorExtraData) {
        AdHtmlType adType = AdHtmlType.REWARDED_AD_VAST;
        AdDataHolder adData = getNetworkParams().getAdData();
        // Throws NullPointerException when no ad data is set. The cast on the next line throws
        // ClassCastException when the data is not a VideoAdResponse.
        Objects.requireNonNull(adData);
        VideoAdResponse data = (VideoAdResponse) adData;
        setAdWrapper(new ApplovinRewardedAdapter(storedAd, mediatorExtraData, adType, data));
    }

    @Override
    public void onInit() {
        playerHelper.cleanupByNetwork(
                rewardedAdapter.getRmDetails(),
                getNetworkParams().getMediatorExtraData()
        );
    }

    public final void initAdapter() {
        // The registry must hold a RewardedAdapter for this network and format, otherwise the cast
        // throws.
        rewardedAdapter = (RewardedAdapter) AdapterManager.getInstance()
                .getAdapterObject(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    /**
     * The wrapper is expected to be the ApplovinRewardedAdapter that createAdWrapper installs.
     */
    @Override
    public void onStop() {
        ((ApplovinRewardedAdapter) getAdWrapper()).stop();
    }
}

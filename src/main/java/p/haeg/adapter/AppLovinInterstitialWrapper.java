/*
 * Adapts an AppLovin interstitial that carries VAST video for monitoring. The constructor builds a
 * feature chain from the two AppLovin fullscreen activity names and an audio-track player, loads
 * the interstitial config from AdapterManager, then initializes the ad. On display, it posts the
 * display event and, when the activity names pass the URL check, resolves the current activity or
 * waits for one. That activity goes to onActivityDisplayed, which shows the wrapped ad and
 * searches for the player view and web view. interstitialConfig is read by every later step.
 */
package p.haeg.adapter;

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
import kotlinx.coroutines.Dispatchers;

public class AppLovinInterstitialWrapper extends AdNetworkAdapterBase {

    public InterstitialConfig interstitialConfig;
    public final AdSdkCacheCleaner vastTracker;

    public AppLovinInterstitialWrapper(@NonNull AdNetworkParams networkParams) {
        // The feature chain comes from a static method because no instance member may be used
        // before super returns.
        super(networkParams, createFeatureChain(networkParams));
        vastTracker = new AdSdkCacheCleaner(networkParams.getMediatorExtraData().getMediatorSdk());
        // initConfig must precede initAd: onInit, onAdDisplayed and trackViews all dereference
        // interstitialConfig without a null check.
        initConfig();
        initAd(networkParams.getAdView(), networkParams.getMediatorExtraData(), null);
    }

    public static AdFeatureChain createFeatureChain(AdNetworkParams networkParams) {
        return new AdFeatureChain(new FeaturesParams(
                networkParams.getEventBus(),
                networkParams.getScope(),
                AdSdk.APPLOVIN,
                getFullscreenActivities(),
                AdFormat.INTERSTITIAL,
                networkParams.getMediatorExtraData().getMediatorSdk(),
                networkParams.getMediatorExtraData().getAdUnitId(),
                createAudioPlayer(networkParams))
        );
    }

    public static AudioPlayer createAudioPlayer(AdNetworkParams networkParams) {
        return new AudioTrackPlayer(new PlayerConfig(
                AdSdk.APPLOVIN,
                AdFormat.INTERSTITIAL,
                AdDataType.VAST,
                networkParams.getScope(),
                AdCidType.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK,
                Dispatchers.getMain(),
                Dispatchers.getIO(),
                AdCidType.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK.toString(),
                PlayerConfigOwner.AD, null
        ));
    }

    /**
     * Builds a new mutable list on each call. Both the feature chain and the display check in
     * onAdDisplayed use these names.
     */
    public static List<String> getFullscreenActivities() {
        List<String> list = new ArrayList<>();
        list.add("com.applovin.adview.AppLovinFullscreenActivity");
        list.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return list;
    }

    public final void initConfig() {
        // The cast requires AdapterManager to hold an InterstitialConfig for AppLovin
        // interstitials; any other type throws ClassCastException.
        interstitialConfig = (InterstitialConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onInit() {
        vastTracker.cleanupByNetwork(interstitialConfig.getAdNetworkDetails(), getAdNetworkParams().getMediatorExtraData());
    }

    @Override
    public void onAdDisplayed(@Nullable Object contextRef) {
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, contextRef);
        // The display event is posted whatever the check decides; activity handling happens only
        // when containsVerifiableUrl accepts the fullscreen activity names.
        if (containsVerifiableUrl(getFullscreenActivities())) {
            Activity activity = ActivityHolder.getCurrentActivity();
            // With no current activity, waiting is handed to AdObjectFactory with the activity
            // config's VAST metadata. Its callback re-enters onActivityDisplayed with the activity
            // it finds.
            if (activity == null) {
                AdObjectFactory.waitForActivity(AdCidType.APPLOVIN_INTERSTITIAL_VAST_ACTIVITY,
                        Activity.class, contextRef, interstitialConfig.getActivityConfig().getVastMD(),
                        foundActivity -> {
                            onActivityDisplayed(foundActivity);
                            return Unit.INSTANCE;
                        });
            } else {
                onActivityDisplayed(activity);
            }
        }
    }

    public final void onActivityDisplayed(Activity activity) {
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity == null) return;

        // The activity-displayed event was already posted, even for null. Only an
        // AppLovinFullscreenActivity instance triggers showAd; other activities skip it but still
        // have their views tracked.
        if (activity instanceof AppLovinFullscreenActivity) {
            getAdWrapper().showAd(activity);
        }
        trackViews(activity);
    }

    @Override
    public void onStop() {
        ((AdWrapper) getAdWrapper()).stopAd();
    }

    private void trackViews(Activity activity) {
        // With no package keys configured, no view search runs and no player-data event is posted.
        String[] keys = interstitialConfig.getPlayerConfig(AdDataType.VAST).getPlayerViewPackageKeys();
        View previewView = keys == null ? null : ViewFinder.findView(activity, keys);
        if (previewView != null) {
            getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, previewView);
        }
        // The web view search runs whether or not a player view was found. Each web view it yields
        // is attached to the JS wrapper flow.
        getListenerHolder().extract(new ExtractorParams(getAdNetworkParams().getScope(), AdCidType.APPLOVIN_INTERSTITIAL_VAST_WEBVIEW,
                activity,
                interstitialConfig.getWebViewConfig().getVastMD(),
                webView -> {
                    getJsWrapperFlow().attachWebView(webView);
                    return Unit.INSTANCE;
                }, AppLovinInterstitialWrapper.class, "onAdDisplayed", null));
    }

    @Override
    public void createAdWrapper(Object adObject, MediatorExtraData mediatorExtraData) {
        // requireNonNull throws if the params carry no ad data, and the cast requires that data to
        // be a VideoAdResponse.
        setAdWrapper(new AdWrapper(adObject, mediatorExtraData, AdType2.INTERSTITIAL_VAST,
                (VideoAdResponse) Objects.requireNonNull(getAdNetworkParams().getAdData())));
    }
}

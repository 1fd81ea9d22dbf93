package p.haeg.adapter;

import kotlinx.coroutines.Dispatchers;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.ArrayList;
import java.util.List;

public class FyberRewardedAdapter2 extends AdWrapperBase {

    public FyberRewardedConfig fyberConfig;

    public FyberRewardedAdapter2(@NonNull AdNetworkParams adNetworkParams) {
        // The static activityClassNames list is filled when the class initializes, so it is
        // complete before this constructor runs.
        super(adNetworkParams, new AdFeatureChain(
                new FeaturesParams(adNetworkParams.getContextReference(),
                        adNetworkParams.getPlacementId(),
                        AdSdk.FYBER,
                        activityClassNames,
                        AdFormat.REWARDED,
                        adNetworkParams.getAdData().getMediationSdk(),
                        adNetworkParams.getAdData().getMediationFormat(),
                        new AudioTrackPlayer(new PlayerConfig(AdSdk.FYBER, AdFormat.REWARDED, AdDataType.MRAID,
                                adNetworkParams.getPlacementId(), AdCidType.FYBER_REWARDED_MRAID_AUDIO_TRACK,
                                Dispatchers.getDefault(), Dispatchers.getMain(), AdCidType.FYBER_REWARDED_MRAID_AUDIO_TRACK.toString(),
                                PlayerConfigOwner.AD, null))
                    )), false);
        // Must run before onAdLoaded, which reads fyberConfig without a null check.
        loadFyberConfig();

        initialize(adNetworkParams.getAdObject(), adNetworkParams.getAdData(), AdType2.REWARDED_AD_MRAID,
                null);
    }

    // Define a static List of activityClassNames
    public static final List<String> activityClassNames = new ArrayList<String>();
    static {
        // Populate the list with activity class names
        activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
        activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
        activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore");
        activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveBaseActivity");
    }

    /**
     * Creates the mediator for the Fyber rewarded ad.
     *
     * @param instance  The ad instance.
     * @param adSdkInfo The information about the ad SDK.
     */
    @Override
    public void createMediator(Object instance, MediatorExtraData adSdkInfo) {
        this.mediator = new FyberRewardedMediator(instance, adSdkInfo, (FyberAdProvider) getCurrentAdData().getAdProvider());
    }

    /**
     * Target of the method reference passed to findObject in onAdLoaded.
     */
    private void attachWebView(WebView view) {
        webViewHandler.setWebView(view);
    }

    /**
     * Called when the ad is displayed.
     * Passes the ad activity on when one of the Fyber activities is shown.
     */
    @Override
    public void onAdDisplayed(@Nullable Object instance) {
        super.onAdDisplayed(instance);
        // Only continues while one of the listed Fyber activities is shown.
        if (!isAdActivityShown(activityClassNames)) {
            return;
        }

        // Falls back to the current activity when the instance is not an Activity; that result may
        // be null.
        Activity activity = (instance instanceof Activity) ? (Activity) instance : ActivityHolder.getCurrentActivity();
        mediator.attachActivity(activity);
        getEventBus().dispatch(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);
        getEventBus().dispatch(AdEventType.ON_AD_PLAYER_DATA_READY, activity);
    }

    @Override
    public void stop() {
        // Only the mediator is stopped here.
        mediator.stop();
    }

    /**
     * Looks for the WebView in the ad content and attaches it when found.
     * @param instance The ad instance.
     */
    @Override
    public void onAdLoaded(@Nullable Object instance) {
        super.onAdLoaded(instance);

        FyberAdProvider adSdkInfo = (FyberAdProvider) getCurrentAdData().getAdProvider();
        // The cast assumes a FyberAdProvider. Without ad content there is nothing to search, so no
        // WebView is attached.
        if (adSdkInfo.getAdContent() == null) return;

        // The search depth is chosen per mediation SDK for the rewarded format.
        AdObjectFactory.findObject(AdCidType.FYBER_REWARDED_WEBVIEW, WebView.class, adSdkInfo.getAdContent(),
                fyberConfig.getWebViewDetails().getActualMd(mediator.getMediatorSdk(), AdFormat.REWARDED),
                this::attachWebView);

    }

    /**
     * Loads the configuration from the adapter manager.
     */
    public final void loadFyberConfig() {
        fyberConfig = (FyberRewardedConfig) AdapterManager.getInstance().getConfig(AdSdk.FYBER, AdFormat.REWARDED);
    }
}

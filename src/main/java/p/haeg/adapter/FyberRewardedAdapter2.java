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

import kotlin.Unit;

public class FyberRewardedAdapter2 extends AdWrapperBase {

    public FyberRewardedConfig fyberConfig;

    public FyberRewardedAdapter2(@NonNull AdNetworkParams adNetworkParams) {
        // The static activityClassNames list is filled when the class initializes, so it is
        // complete before this constructor runs.
        super(adNetworkParams, new AdFeatureChain(
                new FeaturesParams(adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.FYBER,
                        activityClassNames,
                        AdFormat.REWARDED,
                        adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                        adNetworkParams.getMediatorExtraData().getAdUnitId(),
                        new AudioTrackPlayer(new PlayerConfig(AdSdk.FYBER, AdFormat.REWARDED, AdDataType.MRAID,
                                adNetworkParams.getScope(), AdCidType.FYBER_REWARDED_MRAID_AUDIO_TRACK,
                                Dispatchers.getDefault(), Dispatchers.getMain(), AdCidType.FYBER_REWARDED_MRAID_AUDIO_TRACK.toString(),
                                PlayerConfigOwner.AD, null))
                    )), false);
        // Must run before onAdLoaded, which reads fyberConfig without a null check.
        loadFyberConfig();

        initAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), AdHtmlType.REWARDED_AD_HTML,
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
    public void onAdDataBound(Object instance, MediatorExtraData adSdkInfo) {
        this.adAdapter = new FyberRewardedMediator(instance, adSdkInfo, (FyberRewardedHelper) getNetworkParams().getAdView());
    }

    /**
     * Target of the method reference passed to findObject in onAdLoaded.
     */
    private void attachWebView(WebView view) {
        blockingHelper.attachWebView(view);
    }

    /**
     * Called when the ad is displayed.
     * Passes the ad activity on when one of the Fyber activities is shown.
     */
    @Override
    public void setAdObject(@Nullable Object instance) {
        super.setAdObject(instance);
        // Only continues while one of the listed Fyber activities is shown.
        if (!isAdActivityShown(activityClassNames)) {
            return;
        }

        // Falls back to the current activity when the instance is not an Activity; that result may
        // be null.
        Activity activity = (instance instanceof Activity) ? (Activity) instance : ActivityHolder.getCurrentActivity();
        adAdapter.showAd(activity);
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);
        getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, activity);
    }

    @Override
    public void stopTracking() {
        // Only the mediator is stopped here.
        adAdapter.stopAd();
    }

    /**
     * Looks for the WebView in the ad content and attaches it when found.
     * @param instance The ad instance.
     */
    @Override
    public void onAdLoaded(@Nullable Object instance) {
        super.onAdLoaded(instance);

        FyberRewardedHelper adSdkInfo = (FyberRewardedHelper) getNetworkParams().getAdView();
        // The cast assumes a FyberRewardedHelper. Without ad content there is nothing to search, so no
        // WebView is attached.
        if (adSdkInfo.getAdContent() == null) return;

        // The search depth is chosen per mediation SDK for the rewarded format.
        AdObjectFactory.findObject(AdCidType.FYBER_REWARDED_WEBVIEW, WebView.class, adSdkInfo.getAdContent(),
                fyberConfig.getWebViewConfig().getActualMd(adAdapter.getMediationSdk(), AdFormat.REWARDED),
                webView -> { attachWebView(webView); return Unit.INSTANCE; });

    }

    /** Whether the current activity is one of the given ad activities. */
    private boolean isAdActivityShown(List<String> classNames) {
        Activity activity = ActivityHolder.getCurrentActivity();
        return activity != null && classNames.contains(activity.getClass().getName());
    }

    /**
     * Loads the configuration from the adapter manager.
     */
    public final void loadFyberConfig() {
        fyberConfig = (FyberRewardedConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.FYBER, AdFormat.REWARDED);
    }
}

/*
 * Tracks an interstitial ad from AdSdk.UNITY that is shown in its AdUnitActivity. The constructor
 * builds a feature chain with an MRAID player, loads the shared UnityInterstitialConfig, then
 * initializes the ad. onAdDataBound creates the UnityInterstitialWrapper that later methods use as
 * adAdapter. When the ad object is set, the current activity is announced. If that activity
 * exists, it is shown through the wrapper and scanned for URLs, and it is finished when
 * validateUrls reports a match. On load, the network's current web view is attached to the
 * blocking helper.
 */
package p.haeg.adapter;

import kotlinx.coroutines.Dispatchers;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.unity3d.services.core.webview.WebView;
import com.unity3d.services.core.webview.WebViewApp;

import java.util.Set;

public class UnityInterstitialAd extends AdWrapperBase {

    public UnityInterstitialConfig unityAdHelper;

    public UnityInterstitialAd(@NonNull AdNetworkParams networkParams) {
        super(networkParams, createAdData(networkParams), false);
        initHelper();
        initAd(networkParams.getAdView(), networkParams.getMediatorExtraData(), null, null);
    }

    /**
     * Static because it is evaluated as an argument to super(...), before instance state exists.
     */
    public static AdFeatureChain createAdData(AdNetworkParams networkParams) {
        return new AdFeatureChain(
                new FeaturesParams(
                        networkParams.getEventBus(),
                        networkParams.getScope(),
                        AdSdk.UNITY,
                        AppUtils.toSingletonList("com.unity3d.services.ads.adunit.AdUnitActivity"),
                        AdFormat.INTERSTITIAL,
                        networkParams.getMediatorExtraData().getMediatorSdk(),
                        networkParams.getMediatorExtraData().getAdUnitId(),
                        createPlayer(networkParams)
                )
        );
    }

    public static AudioPlayer createPlayer(AdNetworkParams networkParams) {
        // Uses the UNCACHEABLE cid and no name string.
        return new UnityVideoPlayerAdapter(new PlayerConfig(
                AdSdk.UNITY,
                AdFormat.INTERSTITIAL,
                AdDataType.MRAID,
                networkParams.getScope(),
                AdCidType.UNCACHEABLE,
                Dispatchers.getDefault(),
                Dispatchers.getIO(),
                null,
                PlayerConfigOwner.AD,
                null
        ));
    }

    @Override
    public void stopTracking() {
        // Reloads unityAdHelper from the registry before stopping the wrapper.
        initHelper();
        adAdapter.stopAd();
    }

    @Override
    public void onAdDataBound(Object ad, MediatorExtraData mediatorData) {
        adAdapter = new UnityInterstitialWrapper(ad, mediatorData);
    }

    @Override
    public void setAdObject(Object storedAd) {
        super.setAdObject(storedAd);

        Activity activity = ActivityHolder.getCurrentActivity();

        // Both events are posted even when activity is null, and the activity itself serves as the
        // player data.
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);
        getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, activity);

        if (activity != null) {
            adAdapter.showAd(activity);

            // Collection runs asynchronously, so finishOnMatch runs later in the callback and uses
            // the activity captured here.
            UrlCollector.collectUrlsAsync(
                    activity,
                    unityAdHelper.getConfig().getActualMd(adAdapter.getMediationSdk(), AdFormat.INTERSTITIAL),
                    urls -> finishOnMatch(activity, urls)
            );
        }
    }

    private void finishOnMatch(Activity activity, Set<String> urls) {
        if (validateUrls(urls)) {
            // Finishing goes through runSafely.
            ClassChecker.runSafely(activity::finish);
        }
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // The network SDK's current app web view is handed to blockingHelper after the base load
        // handling.
        final WebView webView = WebViewApp.getCurrentApp().getWebView();
        blockingHelper.attachWebView(webView);
    }

    public final void initHelper() {
        unityAdHelper = (UnityInterstitialConfig) AdapterManager.getInstance()
                .getAdapterObject(AdSdk.UNITY, AdFormat.INTERSTITIAL);
    }
}

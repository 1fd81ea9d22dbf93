package p.haeg.adapter;

import coroutines.Dispatchers;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

/**
 * Adapter for Fyber rewarded ads that play through the VAST player; it looks for the ad's WebView
 * on load and for the fullscreen player activity on display.
 */
public class FyberRewardedVastAdapter extends AdNetworkAdapterBase {

    public FyberRewardedAdHolder rewardedAd;

    public FyberRewardedVastAdapter(@NonNull AdNetworkParams params) {
        // The feature chain is given the Fyber fullscreen activity class name as the single
        // activity it watches for this ad.
        super(params, new AdFeatureChain(
                new FeaturesParams(
                        params.getAd(), params.getAdNetworkInfo(), AdSdk.FYBER, CollectionUtils.toSingletonList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"), AdFormat.REWARDED, params.getNetworkAd().getSdk(), params.getNetworkAd().getAdUnitId(), new ReportingConfig(
                                        new AdRequestConfig(AdSdk.FYBER, AdFormat.REWARDED, PlayerType.VAST, params.getAdNetworkInfo(), AdCidType.FYBER_REWARDED_VAST_AUDIO_TRACK, Dispatchers.getMain(), Dispatchers.getIo(), AdCidType.FYBER_REWARDED_VAST_AUDIO_TRACK.toString(), PlayerConfigOwner.AD, null)
                        ))));


        // Must run before anything calls onAdLoaded or onAdDisplayed, because both dereference
        // rewardedAd; the cast fails if the stored Fyber rewarded config is of another type.
        initRewardedAd();
        configure(params.getListener(), params.getNetworkAd(), new VastContentEnricher());
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        super.onAdLoaded(ad);
        // The base class handles the load first; the WebView is then pulled out of the ad object
        // using the VAST config's data and handed to attachWebView.
        AdObjectFactory.findObject(AdCidType.FYBER_REWARDED_VAST_WEBVIEW, WebView.class, ad, rewardedAd.getConfig().getVastMD(), this::attachWebView);
    }

    public final void initRewardedAd() {
        rewardedAd = (FyberRewardedAdHolder) AdapterManager.getInstance().getAdNetworkConfig(AdSdk.FYBER, AdFormat.REWARDED);
    }

    /**
     * The extraction may yield no view, so null is ignored rather than passed to the handler.
     */
    private void attachWebView(WebView webView) {
        if (webView != null) {
            webViewHandler.onWebViewFound(webView);
        }
    }

    @Override
    public void createPresenter(Object ad, NetworkAd networkAd) {
        // Assumes the params carry a FyberVastConfig; any other config type fails the cast here.
        presenter = new FyberVastPresenter(ad, networkAd, (FyberVastConfig) getParams().getConfig());
    }

    @Override
    public void onAdDisplayed(@Nullable Object ad) {
        // Posted on every display, even when the Fyber activity is not in front.
        getEventBus().post(AdLifecycleEvent.ON_AD_DISPLAYED, ad);

        // The class check comes first so the instanceof against the Fyber activity type is only
        // evaluated when that class can be loaded.
        if (ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            Activity currentActivity = ActivityHolder.getCurrentActivity();
            if (currentActivity instanceof InneractiveFullscreenAdActivity) {
                // The presenter gets the activity before player data is posted, so listeners of
                // that event see an attached presenter.
                presenter.attachActivity(currentActivity);
                String[] playingViewPackageKeys = rewardedAd.getPlayerConfig(PlayerType.VAST).getPlayerViewPackageKeys().toArray(new String[0]);
                getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, ViewFinder.findViews(currentActivity, playingViewPackageKeys));
                getEventBus().post(AdLifecycleEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity);
            }
        }
    }

}

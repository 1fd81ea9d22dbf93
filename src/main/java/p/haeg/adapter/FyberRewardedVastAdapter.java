/*
 * Adapter for Fyber rewarded VAST ads. The constructor builds a feature chain with an audio-track
 * player for the Fyber fullscreen activity, loads the Fyber rewarded config, then initializes the
 * ad with a VAST enricher. Once the ad loads, it looks for a WebView in the ad and attaches it to
 * the JS wrapper flow. On display it posts events and, when the Fyber fullscreen activity is in
 * front, shows the wrapper there and posts the player view and the activity.
 */
package p.haeg.adapter;

import kotlinx.coroutines.Dispatchers;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

import kotlin.Unit;

public class FyberRewardedVastAdapter extends AdNetworkAdapterBase {

    public FyberRewardedConfig rewardedAd;

    public FyberRewardedVastAdapter(@NonNull AdNetworkParams params) {
        super(params, new AdFeatureChain(
                new FeaturesParams(
                        params.getEventBus(), params.getScope(), AdSdk.FYBER, AppUtils.toSingletonList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"), AdFormat.REWARDED, params.getMediatorExtraData().getMediatorSdk(), params.getMediatorExtraData().getAdUnitId(), new AudioTrackPlayer(
                                        new PlayerConfig(AdSdk.FYBER, AdFormat.REWARDED, AdDataType.VAST, params.getScope(), AdCidType.FYBER_REWARDED_VAST_AUDIO_TRACK, Dispatchers.getDefault(), Dispatchers.getMain(), AdCidType.FYBER_REWARDED_VAST_AUDIO_TRACK.toString(), PlayerConfigOwner.AD, null)
                        ))));


        // Must run before onAdLoaded or onAdDisplayed, because both read rewardedAd. The cast
        // assumes the manager holds a FyberRewardedConfig for Fyber rewarded.
        initRewardedAd();
        initAd(params.getAdView(), params.getMediatorExtraData(), new VastContentEnricher());
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        super.onAdLoaded(ad);
        // The WebView lookup reports through the callback, and attachWebView ignores a null
        // result.
        AdObjectFactory.findObject(AdCidType.FYBER_REWARDED_VAST_WEBVIEW, WebView.class, ad, rewardedAd.getWebViewConfig().getMd(), webView -> { attachWebView(webView); return Unit.INSTANCE; });
    }

    public final void initRewardedAd() {
        rewardedAd = (FyberRewardedConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.FYBER, AdFormat.REWARDED);
    }

    private void attachWebView(WebView webView) {
        if (webView != null) {
            getJsWrapperFlow().attachWebView(webView);
        }
    }

    @Override
    public void createAdWrapper(Object ad, MediatorExtraData networkAd) {
        // Assumes the params carry the FyberRewardedHelper as ad view; anything else fails the cast here.
        setAdWrapper(new FyberRewardedMediator(ad, networkAd, (FyberRewardedHelper) getAdNetworkParams().getAdView()));
    }

    @Override
    public void onAdDisplayed(@Nullable Object ad) {
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, ad);

        // The availability check comes first because the instanceof test below needs the Fyber
        // activity class to load.
        if (ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            Activity currentActivity = ActivityHolder.getCurrentActivity();
            if (currentActivity instanceof InneractiveFullscreenAdActivity) {
                getAdWrapper().showAd(currentActivity);
                // Player view keys come from the VAST player config owned by the ad. Whatever view
                // ViewFinder finds in the activity with them is posted.
                String[] playingViewPackageKeys = rewardedAd.findPlayerConfig(AdDataType.VAST, PlayerConfigOwner.AD).getPlayerViewPackageKeys();
                getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, ViewFinder.findView(currentActivity, playingViewPackageKeys));
                getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, currentActivity);
            }
        }
    }

}

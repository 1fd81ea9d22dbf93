/*
 * Tracks a Fyber interstitial that shows VAST content. The constructor builds a feature chain that
 * watches the Fyber fullscreen ad activity and carries an audio-track player configured for VAST.
 * It then fetches the shared Fyber ad holder and calls initAd with a VAST content enricher. When
 * the ad is displayed, it posts display events, shows the wrapper in the current activity, looks
 * up the player view, and extracts the ad's web view into the JS wrapper flow.
 */
package p.haeg.adapter;

import kotlinx.coroutines.Dispatchers;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class FyberInterstitialVastAd extends AdNetworkAdapterBase {

    /**
     * Assigned by loadInterstitial in the constructor; onAdDisplayed reads its player and web-view
     * configs without a null check.
     */
    public FyberAdHolder fyberAd;

    @Override
    public void createAdWrapper(Object adObject, MediatorExtraData adSource) {
        // The params' ad view is cast to the helper FyberInterstitialFactory put there, so these
        // params must come from that factory or a ClassCastException is thrown.
        setAdWrapper(new FyberInterstitialAd2(adObject, adSource, (FyberRewardedHelper) getAdNetworkParams().getAdView()));
    }

    @Override
    public void onAdDisplayed(@Nullable Object result) {
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, result);
        // Without Fyber's fullscreen activity class on the classpath, only ON_AD_DISPLAYED is
        // posted.
        if (!ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            return;
        }
        // The activity may be null: showAd and ON_AD_ACTIVITY_DISPLAYED still run with null, but
        // the player lookup and web-view extraction are skipped.
        Activity activity = ActivityHolder.getCurrentActivity();
        getAdWrapper().showAd(activity);
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity != null) {
            String[] playerViewPackageKeys = fyberAd.findPlayerConfig(AdDataType.VAST, PlayerConfigOwner.AD).getPlayerViewPackageKeys();
            getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, ViewFinder.findView(activity, playerViewPackageKeys));
            // The search of the activity is bounded by the web-view config's md value, and the
            // callback attaches the found web view to the JS wrapper flow.
            getListenerHolder().extract(new ExtractorParams(getAdNetworkParams().getScope(), AdCidType.FYBER_INTERSTITIAL_VAST_WEBVIEW, activity, fyberAd.getWebViewConfig().getMd(), webView -> { getJsWrapperFlow().attachWebView(webView); return Unit.INSTANCE; }, FyberInterstitialVastAd.class, "onAdDisplayed", null));
        }
    }

    public FyberInterstitialVastAd(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeatureChain(new FeaturesParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.FYBER,
                AppUtils.toSingletonList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                adNetworkParams.getMediatorExtraData().getAdUnitId(),
                new AudioTrackPlayer(new PlayerConfig(
                        AdSdk.FYBER,
                        AdFormat.INTERSTITIAL,
                        AdDataType.VAST,
                        adNetworkParams.getScope(),
                        AdCidType.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        AdCidType.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null
                )))));
        // fyberAd is assigned before initAd runs.
        loadInterstitial();
        initAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), new VastContentEnricher());
    }

    public final void loadInterstitial() {
        // The cast throws ClassCastException if the object stored for Fyber interstitial is not a
        // FyberAdHolder; a null result leaves fyberAd null.
        this.fyberAd = (FyberAdHolder) AdapterManager.getInstance().getAdapterObject(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }
}

package p.haeg.adapter;

import kotlinx.coroutines.Dispatchers;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Adapter for Fyber interstitial VAST ads. It reports display events and hands the fullscreen
 * activity to player detection and data extraction.
 */
public class FyberInterstitialVastAd extends AdNetworkAdapterBase {

    public FyberAdHolder fyberAd;

    @Override
    public void initFyberAd(Object adObject, MediatorExtraData adSource) {
        // The network config is cast to FyberAdConfig, so the config registered for this adapter
        // must be of that type or a ClassCastException is thrown.
        adHandler = new FyberInterstitialAd2(adObject, adSource, (FyberAdConfig) getAdNetworkParams().getConfig());
    }

    @Override
    public void showInterstitial(@Nullable Object result) {
        // ON_AD_DISPLAYED is always posted, even when the Fyber fullscreen activity class is
        // missing and the rest of the method is skipped.
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, result);
        if (!ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            return;
        }
        // The activity may be null. It is still handed to the handler and posted, but player
        // lookup and extraction only run when it is non-null.
        Activity activity = ActivityHolder.getCurrentActivity();
        adHandler.setActivity(activity);
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity != null) {
            // The VAST player config lists package keys that decide which views in the activity
            // count as player views.
            String[] playerViewPackageKeys = fyberAd.getPlayerConfig(AdDataType.VAST).getPlayerViewPackageKeys().toArray(new String[0]);
            getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, ViewFinder.findPlayerViews(activity, playerViewPackageKeys));
            // This extraction is tagged with this class and the "onAdDisplayed" event name.
            getDataExtractor().extract(new ExtractorParams(getAdNetworkParams().getAdSource(), AdCidType.FYBER_INTERSTITIAL_VAST_WEBVIEW, activity, fyberAd.getAdConfig().getVastMD(), adContext, FyberInterstitialVastAd.class, "onAdDisplayed", null));
        }
    }

    public FyberInterstitialVastAd(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeatureChain(new FeaturesParams(adNetworkParams.getAdNetworkInfo(), adNetworkParams.getAdSource(), AdSdk.FYBER,
                AppUtils.toSingletonList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getAdSdk(),
                adNetworkParams.getMediatorExtraData().getAdUnitId(),
                new AudioTrackPlayer(new PlayerConfig(
                        AdSdk.FYBER,
                        AdFormat.INTERSTITIAL,
                        AdDataType.VAST,
                        adNetworkParams.getAdSource(),
                        AdCidType.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        AdCidType.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null
                )))));
        // fyberAd must be loaded before initAd, because display handling reads its player and ad
        // configs.
        loadInterstitial();
        initAd(adNetworkParams.getAdObject(), adNetworkParams.getMediatorExtraData(), new VastContentEnricher());
    }

    public final void loadInterstitial() {
        this.fyberAd = (FyberAdHolder) ConfigManager.getInstance().getAdNetworkConfig(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }
}

package p.haeg.adapter;

import kotlinx.coroutines.Dispatchers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

import kotlin.Unit;

/**
 * Ad Network adapter for AdSdk#CHARTBOOST and AdFormat#INTERSTITIAL.
 */
public class ChartboostInterstitialAdapter extends AdNetworkAdapter {

    public ChartboostInterstitialConfig chartboostConfig;

    /**
     * chartboostConfig is assigned before bindAd runs; reportDisplayed dereferences it on
     * every load and display.
     */
    public ChartboostInterstitialAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdWrapper(adNetworkParams));
        loadChartboostConfig();

        bindAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(),
                null);
    }

    /**
     * Creates a PlayerConfig for an AdSdk#CHARTBOOST INTERSTITIAL ad.
     * @param adNetworkParams The ad network parameters.
     * @return A configured PlayerConfig instance.
     */
    public static PlayerConfig createPlayerConfig(AdNetworkParams adNetworkParams) {
        // Both player kinds get the same config, with JSON as the data type, whichever player
        // wraps it.
        return new PlayerConfig(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL, AdDataType.JSON,
                adNetworkParams.getScope(), AdCidType.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getDefault(), Dispatchers.getMain(), null, PlayerConfigOwner.AD, null);
    }

    /**
     * Creates an AdFeatureChain wrapper for a Chartboost interstitial ad.
     * @param adNetworkParams The ad network parameters.
     * @return A configured AdFeatureChain instance.
     */
    public static AdFeatureChain createAdWrapper(AdNetworkParams adNetworkParams) {

        FeaturesParams featuresParams = new FeaturesParams(adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.CHARTBOOST,
                AppUtils.toSingletonList("com.chartboost.sdk.view.CBImpressionActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                adNetworkParams.getMediatorExtraData().getAdUnitId(),
                createPlayer(adNetworkParams));

        return new AdFeatureChain(featuresParams);
    }

    /**
     * Creates an appropriate player instance.
     * @param adNetworkParams The ad network parameters.
     * @return An ExoPlayerMuteHandler when the Chartboost version is supported, else a MediaPlayerMuteController.
     */
    public static AudioPlayer createPlayer(AdNetworkParams adNetworkParams) {
        // This version check must agree with the one in onAdDisplayed, which sends a view for
        // ExoPlayerMuteHandler and the raw instance for MediaPlayerMuteController.
        if (ChartboostUtils.INSTANCE.isVersionSupported()) {
            return new ExoPlayerMuteHandler(createPlayerConfig(adNetworkParams));
        } else {
            return new MediaPlayerMuteController(createPlayerConfig(adNetworkParams));
        }
    }


    /**
     * Retrieves the JSON data for the current instance.
     * @param instance The instance to retrieve data from.
     * @return The JSON data, or null if not available.
     */
    @Override
    @Nullable
    public JSONObject extractJson(@NonNull Object instance) {
        AdProvider adProvider = (AdProvider) getNetworkParams().getAdData();
        if (adProvider == null) {
            return null;
        } else {
            Object data = adProvider.getData();
            // The cast assumes the provider's data is a JSONObject; any other non-null type throws
            // ClassCastException.
            return data != null ? (JSONObject) data : null;
        }

    }

    /**
     * Creates a mediator ad data holder.
     * @param instance The ad instance.
     * @param adInfo Additional ad information.
     */
    @Override
    public void attachListener(Object instance, MediatorExtraData adInfo) {
        // The cast requires the params' ad data to be the AdProvider.
        this.adapter = new AdProviderAdapter(instance, adInfo, AdType2.INTERSTITIAL_AD_JSON,
                (AdProvider) getNetworkParams().getAdData());
    }

    /**
     * Returns the data of the current ad provider.
     * @param instance The ad instance.
     * @param errorMessage Not used.
     * @return The provider's data, or null if there is no provider.
     */
    @Nullable
    @Override
    public Object findAd(@Nullable Object instance, @Nullable String errorMessage) {
        AdProvider adProvider = (AdProvider) getNetworkParams().getAdData();
        return (adProvider == null)? null : adProvider.getData();

    }

    /**
     * Hands the ad over to the extractor for the Chartboost interstitial JSON webview.
     * @param instance The ad instance.
     * @param callingMethod The name of the method calling this one.
     */
    public final void reportDisplayed(Object instance, String callingMethod) {
        // Throws NullPointerException if the manager returned no Chartboost interstitial config.
        getListenerHolder().extract(new ExtractorParams(getNetworkParams().getScope(),
                AdCidType.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW,
                instance, chartboostConfig.getWebViewConfig().getMd(), webView -> {
                    verificationTracker.attachWebView(webView);
                    return Unit.INSTANCE;
                }, ChartboostInterstitialAdapter.class, callingMethod, null));

    }

    /**
     * Handles the ad displayed event.
     * @param instance The ad instance.
     */
    @Override
    public void setAdObject(@Nullable Object instance) {
        super.setAdObject(instance);

        if (!ChartboostUtils.INSTANCE.isVersionSupported()) {
            // unsupported version: pass the ad data on as it is
            getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, instance);
        } else {
            // look for the SurfaceView of the current activity
            View adView = ViewFinder.findView(ActivityHolder.getCurrentActivity(), new String[]{"android.view.SurfaceView"});
            // With no SurfaceView on screen, no player data event is sent, but extraction below
            // still runs.
            if (adView != null) {
                getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, adView);
            }
        }
        // Runs in both version branches, tagged with the caller name.
        reportDisplayed(instance, "onAdDisplayed");
    }

    /**
     * @param instance The ad instance.
     * @return Always null.
     */
    @Nullable
    @Override
    public Object prepareAd(@Nullable Object instance) {
        return null;
    }



    /**
     * Reports the loaded ad as well.
     * @param instance The ad instance.
     */
    @Override
    public void onAdLoaded(@Nullable Object instance) {
        super.onAdLoaded(instance);
        // Extraction therefore runs once on load and again on display.
        reportDisplayed(instance, "onAdLoaded");
    }


    /**
     * Loads the configuration from the adapter manager.
     */
    public final void loadChartboostConfig() {
        // The cast assumes the manager holds a ChartboostInterstitialConfig for this SDK and
        // format.
        chartboostConfig = (ChartboostInterstitialConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

}

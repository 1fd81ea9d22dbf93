package p.haeg.adapter;

import kotlinx.coroutines.Dispatchers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/**
 * Ad Network adapter for AdSdk#CHARTBOOST and AdFormat#INTERSTITIAL.
 */
public class ChartboostInterstitialAdapter extends AdNetworkAdapter {

    public ChartboostInterstitialConfig chartboostConfig;

    /**
     * chartboostConfig is assigned before initialize runs; reportDisplayed dereferences it on
     * every load and display.
     */
    public ChartboostInterstitialAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdWrapper(adNetworkParams));
        loadChartboostConfig();

        initialize(adNetworkParams.getAdObject(), adNetworkParams.getAdData(),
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
                adNetworkParams.getPlacementId(), AdCidType.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getDefault(), Dispatchers.getMain(), null, PlayerConfigOwner.AD, null);
    }

    /**
     * Creates an AdFeatureChain wrapper for a Chartboost interstitial ad.
     * @param adNetworkParams The ad network parameters.
     * @return A configured AdFeatureChain instance.
     */
    public static AdFeatureChain createAdWrapper(AdNetworkParams adNetworkParams) {

        FeaturesParams featuresParams = new FeaturesParams(adNetworkParams.getContextReference(),
                adNetworkParams.getPlacementId(),
                AdSdk.CHARTBOOST,
                AppUtils.asList("com.chartboost.sdk.view.CBImpressionActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getAdData().getMediationSdk(),
                adNetworkParams.getAdData().getMediationFormat(),
                createPlayer(adNetworkParams));

        return new AdFeatureChain(featuresParams);
    }

    /**
     * Creates an appropriate player instance.
     * @param adNetworkParams The ad network parameters.
     * @return A ViewAdPlayer when the Chartboost version is supported, else a JsonAdPlayer.
     */
    public static AdPlayer createPlayer(AdNetworkParams adNetworkParams) {
        // This version check must agree with the one in onAdDisplayed, which sends a view for
        // ViewAdPlayer and the raw instance for JsonAdPlayer.
        if (ChartboostUtils.instance.isVersionSupported()) {
            return new ViewAdPlayer(createPlayerConfig(adNetworkParams));
        } else {
            return new JsonAdPlayer(createPlayerConfig(adNetworkParams));
        }
    }


    /**
     * Retrieves the JSON data for the current instance.
     * @param instance The instance to retrieve data from.
     * @return The JSON data, or null if not available.
     */
    @Override
    @Nullable
    public JSONObject getAdJson(@NonNull Object instance) {
        AdProvider adProvider = adMediator.getProvider();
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
    public void createMediator(Object instance, MediatorExtraData adInfo) {
        // The cast requires the current ad data's provider to be a ChartboostAdProvider.
        this.adMediator = new AdProviderAdapter(instance, adInfo, AdType2.INTERSTITIAL_AD_JSON,
                (ChartboostAdProvider) getCurrentAdData().getAdProvider());
    }

    /**
     * Returns the data of the current ad provider.
     * @param instance The ad instance.
     * @param errorMessage Not used.
     * @return The provider's data, or null if there is no provider.
     */
    @Nullable
    @Override
    public Object extractAdData(@Nullable Object instance, @Nullable String errorMessage) {
        AdProvider adProvider = getCurrentAdData().getAdProvider();
        return (adProvider == null)? null : adProvider.getData();

    }

    /**
     * Hands the ad over to the extractor for the Chartboost interstitial JSON webview.
     * @param instance The ad instance.
     * @param callingMethod The name of the method calling this one.
     */
    public final void reportDisplayed(Object instance, String callingMethod) {
        // Throws NullPointerException if the manager returned no Chartboost interstitial config.
        getExtractor().extract(new ExtractorParams(getCurrentAdData().getId(),
                AdCidType.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW,
                instance, chartboostConfig.getJsonDetails().getJsonMD(), extraData, ChartboostInterstitialAdapter.class, callingMethod, null));

    }

    /**
     * Handles the ad displayed event.
     * @param instance The ad instance.
     */
    @Override
    public void onAdDisplayed(@Nullable Object instance) {
        super.onAdDisplayed(instance);

        if (!ChartboostUtils.instance.isVersionSupported()) {
            // unsupported version: pass the ad data on as it is
            j().dispatch(AdEventType.ON_AD_PLAYER_DATA_READY, instance);
        } else {
            // look for the SurfaceView of the current activity
            View adView = ViewFinder.findView(ActivityHolder.getCurrentActivity(), new String[]{"android.view.SurfaceView"});
            // With no SurfaceView on screen, no player data event is sent, but extraction below
            // still runs.
            if (adView != null) {
                j().dispatch(AdEventType.ON_AD_PLAYER_DATA_READY, adView);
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
    public Object extractAdObject(@Nullable Object instance) {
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
        chartboostConfig = (ChartboostInterstitialConfig) AdapterManager.getInstance().getConfig(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

}

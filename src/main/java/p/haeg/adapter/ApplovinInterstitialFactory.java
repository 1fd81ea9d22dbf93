/*
 * Chooses the mediated-ad implementation for an AppLovin interstitial by first parsing its
 * response. The response is built from the AppLovin interstitial adapter config and the mediator's
 * placement value, loaded from the params' ad view, and stored as the params' ad data before an
 * adapter is built from those params.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ApplovinInterstitialFactory {

    @NonNull
    public MediatedAd createInterstitial(AdNetworkParams adNetworkParams) {
        VideoAdResponse ad =
                new VideoAdResponse(
                        (AdNetworkConfig3) AdapterManager.getInstance().getAdapterObject(
                                AdSdk.APPLOVIN,
                                AdFormat.INTERSTITIAL),
                        adNetworkParams.getMediatorExtraData().getAdSdk(),
                        AdFormat.INTERSTITIAL,
                        AdCidType.APPLOVIN_INTERSTITIAL_OBJECT,
                        AdCidType.APPLOVIN_INTERSTITIAL_JSON,
                        AdCidType.APPLOVIN_INTERSTITIAL_CID,
                        adNetworkParams.getMediatorExtraData()
                                .getExtraData(getPlacementKey(adNetworkParams.getMediatorExtraData().getAdSdk()))
                );
        ad.loadData(new WeakReference<Object>(adNetworkParams.getAdView()));
        // The parsed response is the params' ad data, read by the adapters below.
        adNetworkParams.setAdData(ad);
        // XML content is tested before video, so a response with both gets
        // AppLovinInterstitialWrapper, and one with neither gets the generic NetworkAdHandler.
        if (ad.hasXmlContent()) {
            return new AppLovinInterstitialWrapper(adNetworkParams);
        }
        if (ad.hasVideo()) {
            return new AppLovinInterstitialAd(adNetworkParams);
        }
        return new NetworkAdHandler(adNetworkParams, AdSdk.APPLOVIN, AdFormat.INTERSTITIAL, AppLovinInterstitialAd.getFullscreenActivities());
    }

    /**
     * ADMOB and GAM mediators keep the placement under "zone_id" and every other SDK under
     * "placement_id"; for example, GAM yields "zone_id".
     */
    public final String getPlacementKey(AdSdk adSdk) {
        String placementKey;
        switch (adSdk) {
            case ADMOB:
            case GAM:
                placementKey = "zone_id";
                break;
            default:
                placementKey = "placement_id";
                break;
        }
        return placementKey;
    }
}

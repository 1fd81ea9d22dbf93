/*
 * Builds the AppLovin rewarded response, loads it from the ad view, stores it as the params' ad
 * data and picks an adapter from its content.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Picks the AppLovin rewarded adapter (VAST, JSON video or MRAID) from the parsed ad, as
 * {@link ApplovinInterstitialFactory} does for interstitials.
 */
public class ApplovinRewardedHandler {

    @NonNull
    public MediatedAd create(AdNetworkParams adNetworkParams) {
        // The cast throws ClassCastException if the registered rewarded object is not an
        // AdNetworkConfig3; the placement key comes from the interstitial factory for the
        // mediating SDK.
        VideoAdResponse ad =
                new VideoAdResponse(
                        (AdNetworkConfig3) AdapterManager.getInstance().getAdapterObject(
                                AdSdk.APPLOVIN,
                                AdFormat.REWARDED),
                        adNetworkParams.getMediatorExtraData().getAdSdk(),
                        AdFormat.REWARDED,
                        AdCidType.APPLOVIN_REWARDED_OBJECT,
                        AdCidType.APPLOVIN_REWARDED_JSON,
                        AdCidType.APPLOVIN_REWARDED_CID,
                        adNetworkParams.getMediatorExtraData()
                                .getExtraData(new ApplovinInterstitialFactory().getPlacementKey(adNetworkParams.getMediatorExtraData().getAdSdk()))
                );
        ad.loadData(new WeakReference<Object>(adNetworkParams.getAdView()));
        // Set before any adapter is constructed, so every adapter receives params that already
        // carry the response.
        adNetworkParams.setAdData(ad);
        // XML is tested first, so a response with both XML and video gets ApplovinRewardedAd; one
        // with neither gets AppLovinRewardedAdapter.
        if (ad.hasXmlContent()) {
            return new ApplovinRewardedAd(adNetworkParams);
        }
        if (ad.hasVideo()) {
            return new RewardedAdController(adNetworkParams);
        }
        return new AppLovinRewardedAdapter(adNetworkParams);
    }
}

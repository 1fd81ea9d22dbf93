/*
 * A Unity banner result built on the AdWrapperBase machinery. The constructor builds its feature
 * chain from the network params, then binds the ad view and mediator data through initAd.
 * onAdDataBound stores the wrapper the base class then works with.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * The loaded Unity banner as the engine checks it: the banner view is wrapped by the Unity ad
 * wrapper and tracked in place, with no activity to watch.
 */
public class UnityBannerResult extends AdWrapperBase {

    public UnityBannerResult(@NonNull AdNetworkParams networkParams) {
        super(networkParams, new AdFeatureChain(new FeaturesParams(
                networkParams.getEventBus(),
                networkParams.getScope(),
                AdSdk.UNITY,
                Collections.emptyList(),
                AdFormat.BANNER,
                networkParams.getMediatorExtraData().getMediatorSdk(),
                networkParams.getMediatorExtraData().getAdUnitId(),
                null)), false);
        initAd(networkParams.getAdView(), networkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void onAdDataBound(Object ad, MediatorExtraData mediatorData) {
        // Whatever ad is bound, the inherited adAdapter becomes a UnityInterstitialWrapper over it
        // and the mediator data.
        adAdapter = new UnityInterstitialWrapper(ad, mediatorData);
    }
}

/*
 * Picks the adapter for a Fyber interstitial. It builds a FyberRewardedHelper from the Fyber
 * interstitial config and the mediator SDK. It adds the placement id, read from the mediator's
 * extra data under the key FyberRewardedFactory gives for that mediator, and the interstitial
 * reflection ids. The helper keeps the original ad view weakly and then takes its place in adInfo,
 * so the adapter created below reads the helper as its ad view.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Builds the Fyber interstitial adapter, as FyberRewardedFactory does for rewarded: with a
 * full-screen controller the VAST adapter, else the plain network handler.
 */
public class FyberInterstitialFactory {

    @NonNull
    public MediatedAd createAdapter(@NonNull AdNetworkParams adInfo) {
        FyberAdHolder config = (FyberAdHolder) AdapterManager.getInstance().getAdapterObject(AdSdk.FYBER, AdFormat.INTERSTITIAL);
        AdSdk mediationSdk = adInfo.getMediatorExtraData().getMediatorSdk();
        FyberRewardedHelper helper = new FyberRewardedHelper(
                config,
                mediationSdk,
                AdFormat.INTERSTITIAL,
                adInfo.getMediatorExtraData().getExtraData(new FyberRewardedFactory().getPlacementKey(mediationSdk)),
                new FyberReflectionIds(
                        AdCidType.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                        AdCidType.FYBER_INTERSTITIAL_CID,
                        AdCidType.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                        AdCidType.FYBER_INTERSTITIAL_FULL_SCREEN_UNIT_CONTROLLER,
                        AdCidType.FYBER_INTERSTITIAL_INNER_ACTIVE_AD_SPOT,
                        AdCidType.FYBER_INTERSTITIAL_VAST_TAG,
                        AdCidType.FYBER_INTERSTITIAL_VAST_ESCAPED_TAG,
                        AdCidType.FYBER_INTERSTITIAL_HTML_VIEW_TAG
                )
        );
        // Must run before setAdView, which replaces the original view that this reference keeps.
        helper.setAdViewRef(new WeakReference<Object>(adInfo.getAdView()));
        adInfo.setAdView(helper);

        // When the fullscreen controller is found, the VAST adapter is used. Otherwise the generic
        // handler watches FyberRewardedAdapter2's activity class names.
        if (helper.hasFullscreenController()) {
            return new FyberInterstitialVastAd(adInfo);
        }
        return new NetworkAdHandler(adInfo, AdSdk.FYBER, AdFormat.INTERSTITIAL, FyberRewardedAdapter2.activityClassNames);
    }
}

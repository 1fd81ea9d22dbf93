/*
 * Builds the rewarded adapter for a Fyber ad. A helper is made from the registry config, the
 * mediation SDK, the placement read under an SDK-specific key and a set of reflection ids. The
 * original ad view is kept weakly in the helper, and the helper then takes its place as the
 * params' ad view. If the helper reports a fullscreen controller, the VAST adapter is returned;
 * otherwise the standard one is.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberRewardedFactory {

    /**
     * Looked up once in the constructor; createAdapter does its own lookup and does not read this
     * field.
     */
    public final FyberRewardedConfig fyberFactory;

    public FyberRewardedFactory() {
        this.fyberFactory = (FyberRewardedConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.FYBER, AdFormat.REWARDED);
    }

    @NonNull
    public MediatedAd createAdapter(@NonNull AdNetworkParams adInfo) {


        // A fresh lookup on each call, so every adapter gets the registry's current entry.
        FyberRewardedConfig fyberFactoryObject = (FyberRewardedConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.FYBER, AdFormat.REWARDED);

        AdFormat format = AdFormat.REWARDED;

        FyberRewardedHelper helper =  new FyberRewardedHelper(
                fyberFactoryObject,
                adInfo.getMediatorExtraData().getMediatorSdk(),
                format,
                adInfo.getMediatorExtraData().getExtraData(getPlacementKey(adInfo.getMediatorExtraData().getMediatorSdk())),
                new FyberReflectionIds(
                        AdCidType.FYBER_REWARDED_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                        AdCidType.FYBER_REWARDED_CID,
                        AdCidType.FYBER_REWARDED_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                        AdCidType.FYBER_REWARDED_FULL_SCREEN_UNIT_CONTROLLER,
                        AdCidType.FYBER_REWARDED_INNER_ACTIVE_AD_SPOT,
                        AdCidType.FYBER_REWARDED_VAST_TAG,
                        AdCidType.FYBER_REWARDED_VAST_ESCAPED_TAG,
                        AdCidType.FYBER_REWARDED_HTML_VIEW_TAG
                )
        );
        // This must run before setAdView, because setAdView replaces the original view that is
        // read here.
        helper.setAdViewRef(new WeakReference<Object>(adInfo.getAdView()));
        // From here on, adInfo.getAdView() returns the helper, so both adapters get the helper as
        // their ad view.
        adInfo.setAdView(helper);

        if (helper.hasFullscreenController()) {
            return new FyberRewardedVastAdapter(adInfo);
        } else {
            return new FyberRewardedAdapter2(adInfo);
        }
    }

    public final String getPlacementKey(AdSdk mediationSdk) {
        // A switch on a null mediationSdk throws NullPointerException.
        switch (mediationSdk) {
            case MAX:
                return "placement_id";
            default:
                return "spotId";
        }
    }
}

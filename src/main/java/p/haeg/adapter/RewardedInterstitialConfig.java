/*
 * Config for rewarded interstitials, keyed by the AdMob rewarded interstitial CID type.
 */
package p.haeg.adapter;

import org.json.JSONObject;

public final class RewardedInterstitialConfig extends AdConfig3 {

    public RewardedInterstitialConfig(JSONObject config) {
        super(config, AdCidType.ADMOB_REWARDED_INTERSTITIAL_CID);
    }
}

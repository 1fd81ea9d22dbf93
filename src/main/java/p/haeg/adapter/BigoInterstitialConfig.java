/*
 * Interstitial config that reuses its parent class, passing it the JSON and "interstitial".
 */
package p.haeg.adapter;

import org.json.JSONObject;

public final class BigoInterstitialConfig extends BigoRewardedAdapterConfig {

    public BigoInterstitialConfig(JSONObject json) {
        super(json, "interstitial");
    }

}

/*
 * Hands the JSON ad data to AdNetworkConfig2 with the fixed key "interstitial".
 */
package p.haeg.adapter;

import org.json.JSONObject;

public final class InterstitialAdData extends AdNetworkConfig2 {
    public InterstitialAdData(JSONObject adData) {
        super(adData, "interstitial");
    }
}

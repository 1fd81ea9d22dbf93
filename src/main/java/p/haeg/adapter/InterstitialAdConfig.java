/*
 * Remote config read from the interstitial section of the given JSON.
 */
package p.haeg.adapter;

import org.json.JSONObject;

public final class InterstitialAdConfig extends RemoteAdConfig {
    public InterstitialAdConfig(JSONObject config) {
        super(config, "interstitial");
    }
}

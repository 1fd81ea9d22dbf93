/*
 * Remote ad configuration for rewarded ads, built from the given JSON.
 */
package p.haeg.adapter;

import org.json.JSONObject;

public final class RewardedAdConfig2 extends RemoteAdConfig {

    public RewardedAdConfig2(JSONObject configData) {
        super(configData, "rewarded");
    }

}

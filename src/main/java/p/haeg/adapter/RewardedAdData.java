/*
 * Reads the "rewarded" section of a network config JSON through the base class.
 */
package p.haeg.adapter;

import org.json.JSONObject;

public final class RewardedAdData extends AdNetworkConfig4 {

    public RewardedAdData(JSONObject jsonObject) {
        super(jsonObject, "rewarded");
    }
}

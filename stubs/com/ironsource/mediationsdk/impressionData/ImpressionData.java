// Stand-in for the IronSource SDK's impression data (not served here): it reads the ad unit, ad
// network and placement names from the JSON it is made from.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

/**
 * Only three fields are read here; the real data also carries revenue and more.
 */
public class ImpressionData {
    private final JSONObject json;

    public ImpressionData(JSONObject json) {
        this.json = json;
    }

    public String getAdUnit() {
        return json.optString("adUnit", null);
    }

    public String getAdNetwork() {
        return json.optString("adNetwork", null);
    }

    public String getPlacement() {
        return json.optString("placement", null);
    }
}

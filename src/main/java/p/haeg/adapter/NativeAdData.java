/*
 * Hands the JSON ad data to MyTargetConfigHolder with the fixed key "native".
 */
package p.haeg.adapter;

import org.json.JSONObject;

public final class NativeAdData extends MyTargetConfigHolder {
    public NativeAdData(JSONObject adData) {
        super(adData, "native");
    }
}

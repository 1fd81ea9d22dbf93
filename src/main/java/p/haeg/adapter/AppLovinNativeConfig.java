/*
 * Passes the JSON and the key "native" to AdNetworkConfig3 and adds nothing of its own.
 */
package p.haeg.adapter;

import org.json.JSONObject;

/**
 * Config for the "native" section of the settings JSON.
 */
public final class AppLovinNativeConfig extends AdNetworkConfig3 {

    public AppLovinNativeConfig(JSONObject jsonObject) {
        super(jsonObject, "native");
    }


}

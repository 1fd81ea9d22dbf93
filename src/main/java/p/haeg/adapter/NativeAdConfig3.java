package p.haeg.adapter;

import org.json.JSONObject;

/**
 * Config for the "native" section of the settings JSON.
 */
public final class NativeAdConfig3 extends AdNetworkConfig3 {

    public NativeAdConfig3(JSONObject jsonObject) {
        super(jsonObject, "native");
    }


}

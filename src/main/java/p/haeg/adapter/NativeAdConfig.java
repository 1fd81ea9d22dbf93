/*
 * Reads the native section of a remote JSON config and parses its data object into an ad network
 * details model with Gson.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class NativeAdConfig {

    public final Gson gson = new GsonBuilder().create();

    /**
     * Starts empty, so a null config or one without a native section still parses and yields
     * default details.
     */
    public JSONObject nativeJson = new JSONObject();
    public RefJsonConfigAdNetworksDetails nativeConfig;


    @NonNull
    public RefJsonConfigAdNetworksDetails getNativeConfig() {
        return nativeConfig;
    }

    public NativeAdConfig(JSONObject config) {
        if (config != null && config.optJSONObject("native") != null) {
            nativeJson = config.optJSONObject("native");
        }
        parseDataConfig();
    }

    public final void parseDataConfig() {
        JSONObject dataJson = nativeJson.optJSONObject("data");
        // Missing data gives a default-constructed details object, so getNativeConfig returns a
        // value after construction.
        if (dataJson == null) {
            nativeConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            nativeConfig = gson.fromJson(dataJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}

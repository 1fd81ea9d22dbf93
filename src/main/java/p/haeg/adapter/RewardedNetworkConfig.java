/*
 * Parses the parent JSON's "rewarded" object into two Gson-built detail models. Its "data" child
 * fills genericConfig and its "adview" child fills jsonConfig. A missing child gives an empty
 * default model, so both getters return non-null once the constructor has run.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class RewardedNetworkConfig extends AdConfigBase {
    public final Gson gson = new GsonBuilder().create();

    public RefGenericConfigAdNetworksDetails jsonConfig;
    public RefJsonConfigAdNetworksDetails genericConfig;

    /**
     * Starts as an empty object, so parsing still works when parentJson is null or lacks a
     * "rewarded" object: both lookups find nothing and the defaults are used.
     */
    public JSONObject rewardedJson = new JSONObject();

    public RewardedNetworkConfig(JSONObject parentJson){
        super(parentJson, "rewarded");
        if (parentJson != null && parentJson.optJSONObject("rewarded") != null) {
            rewardedJson = parentJson.optJSONObject("rewarded");
        }
        parseConfigs();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        // Returns jsonConfig, the model parsed from "adview".
        return jsonConfig;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getJsonConfig() {
        // Returns genericConfig, the model parsed from "data".
        return genericConfig;
    }

    public final void parseGenericConfig() {
        final JSONObject adView = rewardedJson.optJSONObject("adview");
        if (adView==null) {
            jsonConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        jsonConfig = gson.fromJson(adView.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseJsonConfig() {
        final JSONObject data = rewardedJson.optJSONObject("data");
        if (data==null) {
            genericConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        genericConfig = gson.fromJson(data.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void parseConfigs() {
        // The two parses set separate fields from separate keys, so their order does not affect
        // the result.
        parseJsonConfig();
        parseGenericConfig();
    }
}

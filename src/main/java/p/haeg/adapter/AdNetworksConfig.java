/*
 * Turns the "banner" section of a JSON configuration into three typed objects with Gson: "data",
 * "wv" and "fview". The constructor picks that section, falling back to an empty object, then
 * parseAllConfigs fills all three fields. A missing or non-object key yields a default-constructed
 * instance, so after construction the getters return non-null values.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdNetworksConfig {
    public JSONObject bannerJson;

    public RefJsonConfigAdNetworksDetails dataConfig;

    public RefGenericConfigAdNetworksDetails fviewConfig;

    public RefGenericConfigAdNetworksDetails webViewConfig;

    public final Gson gson = new GsonBuilder().create();

    public AdNetworksConfig(JSONObject bipConfig) {
        // With a null config, or one without "banner", the empty default still leads to three
        // default configs.
        this.bannerJson = new JSONObject();

        if (bipConfig != null && bipConfig.has("banner")) {
            // optJSONObject returns null when "banner" is not an object, in which case the empty
            // default is kept.
            JSONObject banner = bipConfig.optJSONObject("banner");
            if (banner != null) {
                this.bannerJson = banner;
            }
        }
        // Must run after bannerJson is settled, since every parse method reads only that field.
        parseAllConfigs();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getFviewConfig() {
        return fviewConfig;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public final void parseDataConfig() {
        JSONObject data = bannerJson.optJSONObject("data");
        // For example, {"data": "x"} makes optJSONObject return null, so a default instance is
        // used.
        if (data == null) {
            dataConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            // Gson reads a string here, so the org.json object is serialized with toString and
            // parsed again.
            dataConfig = gson.fromJson(data.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
    public final void parseFviewConfig() {
        JSONObject data = bannerJson.optJSONObject("fview");
        if (data == null) {
            fviewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            fviewConfig = gson.fromJson(data.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    /**
     * The order does not matter: each parse method reads bannerJson and writes only its own field.
     */
    public final void parseAllConfigs() {
        parseDataConfig();
        parseWebViewConfig();
        parseFviewConfig();
    }

    public final void parseWebViewConfig() {
        JSONObject wv = bannerJson.optJSONObject("wv");
        if (wv == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            webViewConfig = gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

}

/*
 * Holds one ad network's remote configuration. The constructor selects the sub-object under the
 * given key, then parseConfig uses Gson to turn its "tag" and "wv" children into typed details. A
 * missing child becomes an empty details object instead of null. parseConfig runs inside this
 * constructor, so an override in a subclass runs before that subclass's own field initializers.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdNetworkConfigHolder {

    public RefJsonConfigAdNetworksDetails jsonConfig;
    public RefGenericConfigAdNetworksDetails genericConfig;
    public final Gson gson = new GsonBuilder().create();
    /**
     * Starts empty so the parse methods can call optJSONObject without a null check when the input
     * or its key is absent.
     */
    public JSONObject config = new JSONObject();

    public AdNetworkConfigHolder(@Nullable JSONObject jsonObject, @NonNull String key) {
        // Example: with key "net" and input {"net":{"tag":{}}}, config becomes the inner object. A
        // null input, or a non-object value under the key, leaves the empty default.
        if (jsonObject != null && jsonObject.optJSONObject(key) != null) {
            this.config = jsonObject.optJSONObject(key);
        }
        parseConfig();
    }

    @Nullable
    public RefJsonConfigAdNetworksDetails getJsonConfig() {
        return jsonConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }

    public void parseConfig() {
        parseTagConfig();
        parseWvConfig();
    }

    public final void parseTagConfig() {
        JSONObject tagObject = this.config.optJSONObject("tag");
        if (tagObject == null) {
            this.jsonConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            // Converted to text first because Gson reads JSON strings, not org.json objects.
            this.jsonConfig = gson.fromJson(tagObject.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public void parseWvConfig() {
        JSONObject wvObject = this.config.optJSONObject("wv");
        if (wvObject == null) {
            this.genericConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.genericConfig = gson.fromJson(wvObject.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

}

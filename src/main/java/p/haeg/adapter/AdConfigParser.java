/*
 * Turns one keyed section of an extras JSON object into two Gson-parsed config objects: a web-view
 * config from the section's "wv" entry and a string config from its "data" entry. The constructor
 * picks the section, using an empty object when extras is null or lacks the key, and then calls
 * init. init parses the web-view config before the string config. A missing entry stores a
 * default-constructed config, so after init both getters return a usable object.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdConfigParser {

    public final Gson gson;

    /**
     * Starts as an empty JSONObject, so the parse methods can call optJSONObject on it without a
     * null check.
     */
    public JSONObject data;

    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefStringConfigAdNetworksDetails config;

    public AdConfigParser(JSONObject extras, String key) {
        this.gson = new GsonBuilder().create();
        this.data = new JSONObject();
        if (extras != null && extras.optJSONObject(key) != null) {
            this.data = extras.optJSONObject(key);
        }
        // init is public and overridable, and it runs from the constructor, so a subclass override
        // runs before that subclass's own fields are initialized.
        init();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getConfig() {
        return config;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public final void parseConfig() {
        // Reads the nested entry inside the selected section; for extras {"k":{"data":{...}}} with
        // key "k", the inner object is deserialized.
        JSONObject data = this.data.optJSONObject("data");
        if (data == null) {
            this.config = new RefStringConfigAdNetworksDetails();
            return;
        }
        this.config = gson.fromJson(data.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public void init() {
        parseWebViewConfig();
        parseConfig();
    }


    public final void parseWebViewConfig() {
        JSONObject data = this.data.optJSONObject("wv");
        if (data == null) {
            this.webViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        this.webViewConfig = gson.fromJson(data.toString(), RefGenericConfigAdNetworksDetails.class);
    }

}

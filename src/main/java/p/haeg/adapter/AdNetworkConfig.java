/*
 * Parses the "banner" section of an optional JSON object into four Gson-mapped details objects,
 * read from the keys "wv", "cid", "tag" and "urls". The constructor keeps the banner object, or an
 * empty one, and then runs parseAllConfigs. After construction each of the four fields holds
 * either a parsed object or a default-constructed one when its key is missing or not an object.
 * The parse methods are public and rebuild their field from bannerJson, so they can be called
 * again after bannerJson is replaced.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdNetworkConfig {

    public final Gson gson;
    /**
     * Starts as an empty object so the parse methods can call optJSONObject on it even when no
     * input JSON is given.
     */
    public JSONObject bannerJson = new JSONObject();

    // Runtime fields
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails tagConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;

    public AdNetworkConfig(@Nullable JSONObject jsonObject) {
        // Must be assigned before parseAllConfigs runs, because each parser uses it whenever its
        // key is present.
        this.gson = new GsonBuilder().create();
        if (jsonObject != null) {
            // Replaces the default empty object only when the "banner" key holds an object.
            if (jsonObject.optJSONObject("banner") != null) {
                bannerJson = jsonObject.optJSONObject("banner");
            }
        }
        parseAllConfigs();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getUrlsConfig() {
        return urlsConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    /**
     * A missing "cid" key, or a value that is not an object, gives a default-constructed details
     * object instead of null. Otherwise Gson maps the object's JSON text.
     */
    public final void parseCidConfig() {
        JSONObject cidJson = bannerJson.optJSONObject("cid");
        if (cidJson == null) {
            cidConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        cidConfig = gson.fromJson(cidJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    /**
     * Each parser reads only bannerJson and writes only its own field, so the call order does not
     * change the result.
     */
    public final void parseAllConfigs() {
        parseWebViewConfig();
        parseCidConfig();
        parseTagConfig();
        parseUrlsConfig();
    }

    /**
     * Same fallback rule as parseCidConfig, applied to the "tag" key.
     */
    public final void parseTagConfig() {
        JSONObject tagJson = bannerJson.optJSONObject("tag");
        if (tagJson == null) {
            tagConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        tagConfig = gson.fromJson(tagJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    /**
     * Uses the generic details type for the "urls" key, with a default-constructed object when the
     * key is absent.
     */
    public final void parseUrlsConfig() {
        JSONObject urlsJson = bannerJson.optJSONObject("urls");
        if (urlsJson == null) {
            urlsConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        urlsConfig = gson.fromJson(urlsJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }


    /**
     * Reads the "wv" key into webViewConfig, falling back the same way as the other parsers.
     */
    public final void parseWebViewConfig() {
        JSONObject wvJson = bannerJson.optJSONObject("wv");
        if (wvJson == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        webViewConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

}

/*
 * Base for config holders that read one named child of an optional JSON config. That child fills
 * four sections, each taken from its own key. The constructor's name argument selects the child. A
 * null config, a missing child or a non-object child leaves an empty object. parseAll then gives
 * every absent section a new default instance, which keeps the @NonNull getters true. Because the
 * parse methods are final and run from this constructor, parsing is finished before any subclass
 * constructor body runs.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class BaseAdConfig2 {

    /**
     * Initialized before the constructor body, so it is ready when parseAll runs there.
     */
    public final Gson gson = new GsonBuilder().create();

    public JSONObject json;
    public RefStringConfigAdNetworksDetails cid;
    public RefStringConfigAdNetworksDetails tag;
    public RefGenericConfigAdNetworksDetails urls;
    public RefGenericConfigAdNetworksDetails wv;

    public BaseAdConfig2(@Nullable JSONObject config, String name) {
        // Fallback for a null config or for a value under name that is not a JSON object.
        json = new JSONObject();
        if (config != null && config.optJSONObject(name) != null) {
            json = config.optJSONObject(name);
        }
        parseAll();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cid;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagConfig() {
        return tag;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getUrlsConfig() {
        return urls;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wv;
    }

    public final void parseAll() {
        parseCid();
        parseTag();
        parseUrls();
        parseWv();
    }

    public final void parseCid() {
        // optJSONObject returns null for a missing key and for a non-object value alike, and both
        // cases give the default.
        JSONObject cidJson = json.optJSONObject("cid");
        if (cidJson == null) {
            cid = new RefStringConfigAdNetworksDetails();
        } else {
            cid = gson.fromJson(cidJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseTag() {
        JSONObject tagJson = json.optJSONObject("tag");
        if (tagJson == null) {
            tag = new RefStringConfigAdNetworksDetails();
        } else {
            tag = gson.fromJson(tagJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseUrls() {
        JSONObject urlsJson = json.optJSONObject("urls");
        if (urlsJson == null) {
            urls = new RefGenericConfigAdNetworksDetails();
        } else {
            urls = gson.fromJson(urlsJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseWv() {
        JSONObject wvJson = json.optJSONObject("wv");
        if (wvJson == null) {
            wv = new RefGenericConfigAdNetworksDetails();
        } else {
            wv = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }
}

/*
 * Gives banner ad-network settings from an optional JSON config. The constructor picks the
 * "banner" object, or an empty one, into json and then calls parseAll. parseAll fills five
 * sections by Gson-deserializing each one from its own key. Every parse method reads the shared
 * json field, so json must be set before parseAll runs. The getters only return the fields that
 * parsing filled.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Banner config read from the "banner" child. Every section is given a default when its key is
 * missing.
 */
public class AdNetworkSettings implements AdConfigProvider {

    /**
     * Shared by every parse method. Its field initializer runs before the constructor body, so it
     * is ready when parseAll is called there.
     */
    public final Gson gson = new GsonBuilder().create();

    /**
     * Never null after construction, because it starts as an empty object and is replaced only by
     * a non-null child.
     */
    public JSONObject json;
    public RefGenericConfigAdNetworksDetails wv;
    public RefJsonConfigAdNetworksDetails tag;
    public RefStringConfigAdNetworksDetails html;
    public RefGenericConfigAdNetworksDetails maxAdview;
    /**
     * Set before the constructor body runs, so parsePrebid can leave it untouched when no "prebid"
     * object exists.
     */
    public AdNetworkRemoteConfig prebid = new AdNetworkRemoteConfig();

    @Nullable
    @Override
    public RefPlayerConfigBase getPlayerConfig(AdDataType playerType, PlayerConfigOwner owner) {
        // Returns null for every player type and owner; no section here supplies a player config.
        return null;
    }

    @Override
    @NonNull
    public AdNetworkRemoteConfig getBidderConfig() {
        return prebid;
    }

    public AdNetworkSettings(@Nullable JSONObject config) {
        // optJSONObject gives null both for a missing key and for a non-object value. For example,
        // {"banner": "x"} keeps this empty object, so every section gets its default.
        json = new JSONObject();
        if (config != null && config.optJSONObject("banner") != null) {
            json = config.optJSONObject("banner");
        }
        parseAll();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getHtmlConfig() {
        return html;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getMaxAdviewConfig() {
        return maxAdview;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getTagConfig() {
        return tag;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wv;
    }

    /**
     * Each step reads one key of json. Calling this again after replacing json re-reads four
     * sections, but prebid keeps its earlier value when the new json has no "prebid" object.
     */
    public final void parseAll() {
        parseWv();
        parseTag();
        parseHtml();
        parseMaxAdview();
        parsePrebid();
    }

    public final void parseHtml() {
        JSONObject htmlJson = json.optJSONObject("html");
        if (htmlJson == null) {
            html = new RefStringConfigAdNetworksDetails();
        } else {
            // The org.json object is serialized back to text so that Gson can map it onto the
            // model class.
            html = gson.fromJson(htmlJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseMaxAdview() {
        JSONObject maxAdviewJson = json.optJSONObject("max_adview");
        if (maxAdviewJson == null) {
            maxAdview = new RefGenericConfigAdNetworksDetails();
        } else {
            maxAdview = gson.fromJson(maxAdviewJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parsePrebid() {
        JSONObject prebidJson = json.optJSONObject("prebid");
        // Without a "prebid" object the field keeps its value, the empty default after
        // construction.
        if (prebidJson != null) {
            prebid = gson.fromJson(prebidJson.toString(), AdNetworkRemoteConfig.class);
        }
    }

    public final void parseTag() {
        JSONObject tagJson = json.optJSONObject("tag");
        if (tagJson == null) {
            tag = new RefJsonConfigAdNetworksDetails();
        } else {
            tag = gson.fromJson(tagJson.toString(), RefJsonConfigAdNetworksDetails.class);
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

/*
 * Turns one ad network's section of a JSON configuration into typed detail objects, one per known
 * key such as unitId, tagVast or mapH. The constructor picks the nested object stored under the
 * network name, then loadConfigs runs every parse method. Each parse method reads its key from
 * that nested object and writes only its own field. A missing key, or one whose value is not a
 * JSON object, leaves a new empty details object in the field instead of null.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdNetworkConfig6 extends AdConfigBase {

    /**
     * Field initializers run after super returns and before the rest of the constructor body, so
     * gson and the empty json below are ready when the constructor calls loadConfigs.
     */
    public final Gson gson = new GsonBuilder().create();

    /**
     * mapH and wv hold the generic details type; every other key below holds the string variant.
     */
    public RefGenericConfigAdNetworksDetails mapH;
    public RefGenericConfigAdNetworksDetails wv;

    public RefStringConfigAdNetworksDetails unitType;
    public RefStringConfigAdNetworksDetails unitId;
    public RefStringConfigAdNetworksDetails adType;
    public RefStringConfigAdNetworksDetails fs;
    public RefStringConfigAdNetworksDetails tagHtmlView;
    public RefStringConfigAdNetworksDetails tagVast;
    public RefStringConfigAdNetworksDetails tagVastEs;
    public RefStringConfigAdNetworksDetails cid;
    public RefStringConfigAdNetworksDetails resId;
    /**
     * Starts empty, so when the constructor input is null or lacks the network key, every
     * optJSONObject lookup returns null and each field falls back to an empty details object.
     */
    public JSONObject json = new JSONObject();

    public AdNetworkConfig6(@Nullable JSONObject json, String name) {
        super(json, name);
        // The default is replaced only when the value under name is itself a JSON object; for
        // example, {"net": 5} with name "net" keeps the empty default.
        if (json != null && json.optJSONObject(name) != null) {
            this.json = json.optJSONObject(name);
        }
        // loadConfigs is public and overridable, and it runs here, so an override executes before
        // any subclass constructor body and before subclass fields are initialized.
        this.loadConfigs();
    }

    /**
     * Every parse method follows this pattern: it fetches the key's JSON object, then either
     * stores an empty details object or converts the object through its string form with Gson. A
     * JsonSyntaxException from Gson is not caught here and propagates out of the constructor.
     */
    public final void parseUnitType() {
        JSONObject jsonObject = this.json.optJSONObject("unitType");
        if (jsonObject == null) {
            this.unitType = new RefStringConfigAdNetworksDetails();
        } else {
            this.unitType = this.gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseWv() {
        JSONObject jsonObject = this.json.optJSONObject("wv");
        if (jsonObject == null) {
            this.wv = new RefGenericConfigAdNetworksDetails();
        } else {
            this.wv = this.gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getAdType() {
        return this.adType;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getCid() {
        return this.cid;
    }

    @Nullable
    public RefStringConfigAdNetworksDetails getFs() {
        return this.fs;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getMapH() {
        return this.mapH;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getResId() {
        return this.resId;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagHtmlView() {
        return this.tagHtmlView;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagVast() {
        return this.tagVast;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagVastEs() {
        return this.tagVastEs;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getUnitId() {
        return this.unitId;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getUnitType() {
        return this.unitType;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWv() {
        return this.wv;
    }


    public final void parseAdType() {
        JSONObject jsonObject = this.json.optJSONObject("adType");
        if (jsonObject == null) {
            this.adType = new RefStringConfigAdNetworksDetails();
        } else {
            this.adType = this.gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseCid() {
        JSONObject jsonObject = this.json.optJSONObject("cid");
        if (jsonObject == null) {
            this.cid = new RefStringConfigAdNetworksDetails();
        } else {
            this.cid = this.gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseFs() {
        JSONObject jsonObject = this.json.optJSONObject("fs");
        if (jsonObject == null) {
            this.fs = new RefStringConfigAdNetworksDetails();
        } else {
            this.fs = this.gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseMapH() {
        JSONObject jsonObject = this.json.optJSONObject("mapH");
        if (jsonObject == null) {
            this.mapH = new RefGenericConfigAdNetworksDetails();
        } else {
            this.mapH = this.gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    /**
     * Each parse writes only its own field, so the order of these calls does not change the
     * result. Calling loadConfigs again re-reads every key from json and replaces all eleven
     * fields.
     */
    public void loadConfigs() {
        this.parseWv();
        this.parseUnitType();
        this.parseAdType();
        this.parseUnitId();
        this.parseFs();
        this.parseTagHtmlView();
        this.parseTagVast();
        this.parseTagVastEs();
        this.parseCid();
        this.parseResId();
        this.parseMapH();
    }

    public final void parseResId() {
        JSONObject jsonObject = this.json.optJSONObject("resId");
        if (jsonObject == null) {
            this.resId = new RefStringConfigAdNetworksDetails();
        } else {
            this.resId = this.gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseTagHtmlView() {
        JSONObject jsonObject = this.json.optJSONObject("tagHtmlView");
        if (jsonObject == null) {
            this.tagHtmlView = new RefStringConfigAdNetworksDetails();
        } else {
            this.tagHtmlView = this.gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseTagVast() {
        JSONObject jsonObject = this.json.optJSONObject("tagVast");
        if (jsonObject == null) {
            this.tagVast = new RefStringConfigAdNetworksDetails();
        } else {
            this.tagVast = this.gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseTagVastEs() {
        JSONObject jsonObject = this.json.optJSONObject("tagVastEs");
        if (jsonObject == null) {
            this.tagVastEs = new RefStringConfigAdNetworksDetails();
        } else {
            this.tagVastEs = this.gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseUnitId() {
        JSONObject jsonObject = this.json.optJSONObject("unitId");
        if (jsonObject == null) {
            this.unitId = new RefStringConfigAdNetworksDetails();
        } else {
            this.unitId = this.gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }
}

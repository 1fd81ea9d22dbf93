/*
 * Holds one ad network's settings section and parses it into typed detail objects with Gson. The
 * constructor takes the object stored under the given key, or an empty object when settings is
 * null or the key is missing. It then runs loadAll, which fills six fields from the sub-objects
 * "wv", "ad_obj", "data", "l_page", "urls" and "a_cfg". Each loader falls back to a
 * default-constructed details object when its sub-object is absent, so after construction all six
 * fields are non-null. The loaders only read configJson, so calling them again after configJson is
 * replaced refreshes the fields.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdConfig extends AdConfigBase {

    /**
     * One Gson instance is shared by all six loaders; it is created before loadAll runs, because
     * the loaders are called from the constructor.
     */
    public final Gson gson;
    /**
     * Stays an empty JSONObject unless the settings hold an object under the key, so the loaders'
     * optJSONObject calls never run on null.
     */
    public JSONObject configJson;

    public RefGenericConfigAdNetworksDetails webViewConfig;

    public RefGenericConfigAdNetworksDetails adObjConfig;

    public RefStringConfigAdNetworksDetails dataConfig;

    public RefStringConfigAdNetworksDetails landingPageConfig;

    public RefGenericConfigAdNetworksDetails urlsConfig;

    public RefGenericConfigAdNetworksDetails agentConfig;

    /**
     * Reads agentConfig, which loadAgentConfig sets during construction; with no "a_cfg" section
     * the value comes from a default-constructed details object.
     */
    public int getMd(){
        return agentConfig.getMd();
    }

    public RefGenericConfigAdNetworksDetails getAdObjConfig() {
        return adObjConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefStringConfigAdNetworksDetails getLandingPageConfig() {
        return landingPageConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public AdConfig(@Nullable JSONObject settings, String key) {
        super(settings, key);
        this.gson = new GsonBuilder().create();
        this.configJson = new JSONObject();
        // If settings is null, or the key is missing or not an object, configJson stays empty and
        // every loader falls back to its default.
        if (settings != null && settings.optJSONObject(key) != null){
            this.configJson = settings.optJSONObject(key);
        }
        // Loading runs inside the constructor, so the getters return filled values as soon as
        // construction finishes.
        loadAll();
    }

    public final void loadWebViewConfig() {
        JSONObject wvConfigJson = configJson.optJSONObject("wv");
        if(wvConfigJson == null){
            webViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }

        // Gson cannot read org.json objects directly, so the sub-object is turned back into text
        // and parsed from that.
        webViewConfig = gson.fromJson(wvConfigJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadAdObjConfig(){
        JSONObject jsonObject = configJson.optJSONObject("ad_obj");
        if (jsonObject == null){
            adObjConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        adObjConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadDataConfig(){
        JSONObject jsonObject = configJson.optJSONObject("data");
        if (jsonObject == null){
            dataConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        dataConfig = gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void loadLandingPageConfig(){
        JSONObject jsonObject = configJson.optJSONObject("l_page");
        if (jsonObject == null){
            landingPageConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        landingPageConfig = gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
    }

    /**
     * Each loader reads only configJson and writes only its own field, so the order of these six
     * calls does not change the result.
     */
    public final void loadAll(){
        loadWebViewConfig();
        loadAdObjConfig();
        loadDataConfig();
        loadLandingPageConfig();
        loadUrlsConfig();
        loadAgentConfig();
    }

    public final void loadUrlsConfig(){
        JSONObject jsonObject = configJson.optJSONObject("urls");
        if (jsonObject == null){
            urlsConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        urlsConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadAgentConfig(){
        JSONObject jsonObject = configJson.optJSONObject("a_cfg");
        if (jsonObject == null){
            agentConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        agentConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}

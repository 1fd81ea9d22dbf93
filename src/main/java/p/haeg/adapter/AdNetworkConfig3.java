/*
 * Uses Gson to parse one ad network's section of a remote JSON config into typed settings objects.
 * The constructor selects the sub-object keyed by the network name, keeping an empty object if
 * there is none. It then calls parseAllConfigs, which fills each field from a named child section
 * and uses a fresh empty settings object when a child is absent. The getters return the stored
 * fields. Because parseAllConfigs runs from this constructor, a subclass override of it runs
 * before that subclass's own field initializers.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefMdConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdNetworkConfig3 extends AdConfigBase implements AdConfigProvider {
    public RefJsonConfigAdNetworksDetails rawConfig;
    public RefJsonConfigAdNetworksDetails coreConfig;
    public AdNetworkRemoteConfig prebidConfig = new AdNetworkRemoteConfig();
    public RefMdConfigAdNetworksDetails webViewConfig;
    public RefMdConfigAdNetworksDetails activityConfig;
    public RefMdConfigAdNetworksDetails jsonConfig;
    public RefDynamicPollerConfigAdNetworksDetails pollingConfig;
    /**
     * Shared by every parse call; sections are passed as JSON text because Gson does not read
     * org.json objects directly.
     */
    public final Gson gson = new GsonBuilder().create();
    /**
     * With this empty default, every optJSONObject lookup below returns null when the network
     * section is absent, so each field gets its empty fallback.
     */
    public JSONObject configJson = new JSONObject();

    public AdNetworkConfig3(@Nullable JSONObject jsonObject, String adNetworkName) {
        super(jsonObject, adNetworkName);
        // A missing key or a non-object value leaves the empty default; for input {"x": {"core":
        // {}}} and adNetworkName "x", the inner object is selected.
        if (jsonObject != null && jsonObject.optJSONObject(adNetworkName) != null) {
            this.configJson = jsonObject.optJSONObject(adNetworkName);
        }
        // Runs after configJson is chosen, because every parser reads it.
        parseAllConfigs();
    }

    @NonNull
    @Override
    public RefPlayerConfigBase getPlayerConfig(AdDataType adDataType, PlayerConfigOwner playerConfigOwner) {
        return findPlayerConfig(adDataType, playerConfigOwner);
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getRawConfig() {
        return rawConfig;
    }

    @NonNull
    @Override
    public AdNetworkRemoteConfig getBidderConfig() {
        return this.prebidConfig;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getCoreConfig() {
        return this.coreConfig;
    }

    public final void parseCoreConfig() {
        JSONObject coreJson = this.configJson.optJSONObject("core");
        if (coreJson == null) {
            this.coreConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            // Gson parse errors on malformed content are not caught here, so they propagate out of
            // the constructor.
            this.coreConfig = gson.fromJson(coreJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public void parseAllConfigs() {
        parseRawConfig();
        parseCoreConfig();
        parsePrebidConfig();
        // Each key fills its own field; the fallback objects are created on every call even when
        // the section exists.
        webViewConfig = parseSection("wv", RefMdConfigAdNetworksDetails.class, new RefMdConfigAdNetworksDetails());
        activityConfig = parseSection("act", RefMdConfigAdNetworksDetails.class, new RefMdConfigAdNetworksDetails());
        jsonConfig = parseSection("data", RefMdConfigAdNetworksDetails.class, new RefMdConfigAdNetworksDetails());
        pollingConfig = parseSection("dpc", RefDynamicPollerConfigAdNetworksDetails.class, new RefDynamicPollerConfigAdNetworksDetails());

    }

    /**
     * Without a prebid section the field keeps its empty default, so getBidderConfig never returns
     * null.
     */
    public final void parsePrebidConfig() {
        JSONObject prebidJson = this.configJson.optJSONObject("prebid");
        if (prebidJson != null) {
            this.prebidConfig = gson.fromJson(prebidJson.toString(), AdNetworkRemoteConfig.class);
        }
    }

    /** A missing section gives the fallback. */
    private <T> T parseSection(String key, Class<T> type, T fallback) {
        JSONObject section = configJson.optJSONObject(key);
        return section == null ? fallback : gson.fromJson(section.toString(), type);
    }

    public RefMdConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public RefMdConfigAdNetworksDetails getActivityConfig() {
        return activityConfig;
    }

    public RefMdConfigAdNetworksDetails getJsonConfig() {
        return jsonConfig;
    }

    public RefDynamicPollerConfigAdNetworksDetails getPollingConfig() {
        return pollingConfig;
    }

    public final void parseRawConfig() {
        JSONObject rawJson = this.configJson.optJSONObject("raw");
        if (rawJson == null) {
            this.rawConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            this.rawConfig = gson.fromJson(rawJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

}

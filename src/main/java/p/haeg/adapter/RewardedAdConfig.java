/*
 * Builds the rewarded ad configuration from a remote JSON object. Timing values come from a
 * RicConfig for the rewarded section, and four sub-objects are parsed with Gson into tag, generic
 * and two dynamic poller detail models. The constructor points configJson at the rewarded section
 * when it exists, then loadConfigs runs the base loading followed by each parser. Each parser
 * falls back to a default-constructed model when its key is absent, so every field is set after
 * construction.
 */
package p.haeg.adapter;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public final class RewardedAdConfig extends AdConfigResolver implements AdConfig2 {

    public final RicConfig baseConfig;
    public RefGenericConfigAdNetworksDetails genericConfig;
    public RefDynamicPollerConfigAdNetworksDetails epdpcConfig;
    public RefDynamicPollerConfigAdNetworksDetails adpcConfig;

    public final RefDynamicPollerConfigAdNetworksDetails getAdpcConfig() {
        return adpcConfig;
    }

    public final RefDynamicPollerConfigAdNetworksDetails getEpdpcConfig() {
        return epdpcConfig;
    }

    public final RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }

    public RewardedAdConfig(JSONObject remoteConfig) {
        super(AdCidType.ADMOB_REWARDED_CID, remoteConfig, "rewarded");
        baseConfig = new RicConfig(remoteConfig, "rewarded");
        if (remoteConfig != null && remoteConfig.optJSONObject("rewarded") != null) {
            // Without a rewarded section, configJson keeps whatever the base constructor set.
            configJson = remoteConfig.optJSONObject("rewarded");
        }
        loadConfigs();
    }

    @Override
    public int getPreRiMd() {
        return baseConfig.getPreRiMd();
    }

    @Override
    public int getLoadMd() {
        return baseConfig.getLoadMd();
    }

    @Override
    public int getRiMd() {
        return baseConfig.getRiMd();
    }

    @Override
    public void loadConfigs() {
        // Base loading runs before the parsers, which all read configJson.
        super.loadConfigs();
        parseTagConfig();
        parseGenericConfig();
        parseEpdpcConfig();
        parseAdpcConfig();
    }

    public final void parseAdpcConfig() {
        // adpc and epdpc map to the same poller model type but are parsed and kept separately.
        JSONObject adpcConfigJson = configJson.optJSONObject("adpc");
        if (adpcConfigJson == null) {
            adpcConfig = new RefDynamicPollerConfigAdNetworksDetails();
        } else {
            adpcConfig = gson.fromJson(adpcConfigJson.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
        }
    }

    public final void parseEpdpcConfig() {
        JSONObject epdpcConfigJson = configJson.optJSONObject("epdpc");
        if (epdpcConfigJson == null) {
            epdpcConfig = new RefDynamicPollerConfigAdNetworksDetails();
        } else {
            epdpcConfig = gson.fromJson(epdpcConfigJson.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
        }
    }

    public final void parseGenericConfig() {
        // Generic settings are read from the obj key.
        JSONObject genericConfigJson = configJson.optJSONObject("obj");
        if (genericConfigJson == null) {
            genericConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            genericConfig = gson.fromJson(genericConfigJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseTagConfig() {
        JSONObject tagConfigJson = configJson.optJSONObject("tag");
        if (tagConfigJson == null) {
            // tagConfig is inherited from the base class and assigned here.
            tagConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            tagConfig = gson.fromJson(tagConfigJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}

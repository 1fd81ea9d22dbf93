package p.haeg.adapter;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefMdConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Config for the rewarded format. Timing values come from the nested RicConfig; the "rm" details
 * are filled in only by parseAllConfigs().
 */
public final class RewardedAdapter extends AdNetworkConfig3
        implements AdConfig2 {

    public final RicConfig rewardedSettings;
    public RefStringConfigAdNetworksDetails rmDetails;
    public RefMdConfigAdNetworksDetails webViewConfig;
    public RefMdConfigAdNetworksDetails activityConfig;
    public RefMdConfigAdNetworksDetails jsonConfig;
    public RefDynamicPollerConfigAdNetworksDetails pollingConfig;

    public RewardedAdapter(JSONObject rewardedJson) {
        super(rewardedJson, "rewarded");
        this.rewardedSettings = new RicConfig(rewardedJson, "rewarded");
    }


    @Override
    public int getPreRiMd() {
        return this.rewardedSettings.getPreRiMd();
    }


    @Override
    public int getLoadMd() {
        return this.rewardedSettings.getLoadMd();
    }

    @Override
    public int getRiMd() {
        return this.rewardedSettings.getRiMd();
    }

    @Override
    public void parseAllConfigs() {
        super.parseAllConfigs();
        loadRmDetails();
        webViewConfig = parseSection("wv", RefMdConfigAdNetworksDetails.class, new RefMdConfigAdNetworksDetails());
        activityConfig = parseSection("act", RefMdConfigAdNetworksDetails.class, new RefMdConfigAdNetworksDetails());
        jsonConfig = parseSection("json", RefMdConfigAdNetworksDetails.class, new RefMdConfigAdNetworksDetails());
        pollingConfig = parseSection("dpc", RefDynamicPollerConfigAdNetworksDetails.class, new RefDynamicPollerConfigAdNetworksDetails());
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

    /**
     * Returns null until parseAllConfigs() has run loadRmDetails().
     */
    public final RefStringConfigAdNetworksDetails getRmDetails() {
        return this.rmDetails;
    }

    /**
     * Leaves rmDetails non-null: a missing "rm" object or a null Gson result both give an empty
     * details instance.
     */
    public final void loadRmDetails() {
        RefStringConfigAdNetworksDetails refStringConfigAdNetworksDetails;
        JSONObject rmJson = this.configJson.optJSONObject("rm");
        if (rmJson != null && (refStringConfigAdNetworksDetails = this.gson.fromJson(rmJson.toString(), RefStringConfigAdNetworksDetails.class)) != null) {
            this.rmDetails = refStringConfigAdNetworksDetails;
        } else {
            this.rmDetails = new RefStringConfigAdNetworksDetails();
        }
    }
}

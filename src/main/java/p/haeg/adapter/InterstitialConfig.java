package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefMdConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class InterstitialConfig extends AdNetworkConfig3 {

    public RefStringConfigAdNetworksDetails adNetworkDetails;
    public RefMdConfigAdNetworksDetails webViewConfig;
    public RefMdConfigAdNetworksDetails activityConfig;
    public RefMdConfigAdNetworksDetails jsonConfig;
    public RefDynamicPollerConfigAdNetworksDetails pollingConfig;

    public InterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
    }

    @Override
    public void parseAllConfigs() {
        super.parseAllConfigs();
        loadAdNetworkDetails();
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

    public @NonNull RefStringConfigAdNetworksDetails getAdNetworkDetails() {
        return adNetworkDetails;
    }

    public final void loadAdNetworkDetails() {
        // A missing "adap" object yields an empty details instance, so getAdNetworkDetails never
        // returns null once parseConfig has run.
        JSONObject adapObject = configJson.optJSONObject("adap");
        if (adapObject == null) {
            adNetworkDetails = new RefStringConfigAdNetworksDetails();
            return;
        }
        adNetworkDetails = gson.fromJson(adapObject.toString(), RefStringConfigAdNetworksDetails.class);
    }

}

/*
 * Parses the "interstitial" section of a config. On top of the base parsing, it reads the ad
 * network details under the "adap" key through Gson.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class InterstitialConfig extends AdNetworkConfig3 {

    public RefStringConfigAdNetworksDetails adNetworkDetails;

    public InterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
    }

    @Override
    public void parseAllConfigs() {
        super.parseAllConfigs();
        loadAdNetworkDetails();
    }

    public @NonNull RefStringConfigAdNetworksDetails getAdNetworkDetails() {
        return adNetworkDetails;
    }

    /**
     * A missing "adap" object yields empty details rather than null, so getAdNetworkDetails
     * returns a value once parseAllConfigs has run.
     */
    public final void loadAdNetworkDetails() {
        JSONObject adapObject = configJson.optJSONObject("adap");
        if (adapObject == null) {
            adNetworkDetails = new RefStringConfigAdNetworksDetails();
            return;
        }
        adNetworkDetails = gson.fromJson(adapObject.toString(), RefStringConfigAdNetworksDetails.class);
    }

}

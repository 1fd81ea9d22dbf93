/*
 * Builds the IronSource interstitial config from the parent JSON's "interstitial" object. It loads
 * the base configs first and then parses the "raw" child into a details model with Gson.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class IronSourceInterstitialConfig extends AdConfigResolver {

    public RefStringConfigAdNetworksDetails rawConfig;

    public IronSourceInterstitialConfig(@Nullable JSONObject parentJson){
        super(AdCidType.IRONSOURCE_INTERSTITIAL_CID, null, null);
        // optJSONObject returns null for an absent or non-object key, so configJson is replaced
        // only by a real object.
        if (parentJson!=null && parentJson.optJSONObject("interstitial") != null) {
            configJson = parentJson.optJSONObject("interstitial");
        }
        loadConfigs();
    }

    @Override
    public void loadConfigs() {
        super.loadConfigs();
        parseRawConfig();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getRawConfig() {
        return rawConfig;
    }

    public final void parseRawConfig() {
        final JSONObject rawConfigJson = this.configJson.optJSONObject("raw");
        if (rawConfigJson==null) {
            // A missing "raw" gives an empty model instead of null, matching the NonNull getter.
            rawConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        rawConfig = gson.fromJson(rawConfigJson.toString(), RefStringConfigAdNetworksDetails.class);
    }
}

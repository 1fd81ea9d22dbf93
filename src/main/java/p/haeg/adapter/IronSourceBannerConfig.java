/*
 * Builds the IronSource banner config by reading the "raw" entry of the extras' "banner" object
 * into a string config with Gson. The constructor calls the base with the IronSource banner object
 * key. It replaces configJson with the banner object when one is present and then runs
 * loadConfigs. A missing "raw" entry leaves an empty default config, so getConfig returns a usable
 * object after construction.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class IronSourceBannerConfig extends AdConfigResolver {

    public RefStringConfigAdNetworksDetails config;

    public IronSourceBannerConfig(@Nullable JSONObject extras) {
        super(AdCidType.IRONSOURCE_BANNER_OBJECT, null, null);
        // Without a "banner" object, configJson keeps the value the base constructor gave it.
        if (extras != null && extras.optJSONObject("banner") != null) {
            configJson = extras.optJSONObject("banner");
        }
        loadConfigs();
    }


    @Override
    public void loadConfigs() {
        // The base loadConfigs runs first, because parseConfig reads the data it prepares.
        super.loadConfigs();
        parseConfig();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getConfig() {
        return config;
    }

    public final void parseConfig() {
        // For extras {"banner":{"raw":{...}}}, the inner raw object is the one deserialized.
        JSONObject data = this.configJson.optJSONObject("raw");
        if (data == null) {
            this.config = new RefStringConfigAdNetworksDetails();
            return;
        }
        this.config = gson.fromJson(data.toString(), RefStringConfigAdNetworksDetails.class);
    }

}

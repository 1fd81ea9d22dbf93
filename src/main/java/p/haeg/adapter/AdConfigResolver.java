/*
 * Base for a format's config: the constructor keeps the named section of the network config, and
 * subclasses parse that section later in loadConfigs with the shared Gson.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * A format config whose creative id is cached under a cid type. configJson holds the format's
 * section; subclasses read their parts in loadConfigs.
 */
public abstract class AdConfigResolver {
    @NonNull
    public final AdCidType adCidType;
    public final Gson gson = new GsonBuilder().create();
    @NonNull
    public JSONObject configJson = new JSONObject();
    public RefJsonConfigAdNetworksDetails tagConfig;

    public AdConfigResolver(@NonNull AdCidType adCidType, @Nullable JSONObject config, @Nullable String key) {
        this.adCidType = adCidType;
        // When config or key is null, or the key does not hold a JSON object, configJson stays the
        // empty object, so subclasses never read null from it.
        if (config != null && key != null && config.optJSONObject(key) != null) {
            configJson = config.optJSONObject(key);
        }
    }

    public void loadConfigs() {
    }
}

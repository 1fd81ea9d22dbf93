/*
 * Keeps an empty JSONObject when the config or its named section is missing, so parse always sees
 * a non-null json.
 */
package p.haeg.adapter;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * The section of a network config stored under one format key; subclasses read their parts in
 * parse, which runs on construction.
 */
public abstract class BaseAdConfig {
    public final Gson gson = new GsonBuilder().create();
    public JSONObject json = new JSONObject();

    public BaseAdConfig(@Nullable JSONObject config, String name) {
        if (config != null && config.optJSONObject(name) != null) {
            json = config.optJSONObject(name);
        }
        // Runs inside the constructor before subclass field initializers; those run afterwards and
        // overwrite anything parse set in their fields.
        parse();
    }

    public void parse() {
    }
}

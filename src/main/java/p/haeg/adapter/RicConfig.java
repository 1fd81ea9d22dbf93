/*
 * Reads the three values once, in the constructor. A null json, or a missing or non-object
 * section, is replaced by an empty object, so all three then read 0.
 */
package p.haeg.adapter;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The wait times (ms) of a rewarded format: before the reward is checked, for the load, and for
 * the reward itself. A missing value reads 0.
 */
public class RicConfig {
    private final int preRiMd;
    private final int loadMd;
    private final int riMd;

    public RicConfig(@Nullable JSONObject json, String key) {
        JSONObject section = json != null ? json.optJSONObject(key) : null;
        if (section == null) section = new JSONObject();
        // optInt also turns a numeric string such as "1500" into 1500 and truncates 1500.9 to
        // 1500.
        preRiMd = section.optInt("pre_ri_md", 0);
        loadMd = section.optInt("load_md", 0);
        riMd = section.optInt("ri_md", 0);
    }

    public int getPreRiMd() {
        return preRiMd;
    }

    public int getLoadMd() {
        return loadMd;
    }

    public int getRiMd() {
        return riMd;
    }
}

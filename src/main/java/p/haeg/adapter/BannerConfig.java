/*
 * Reads the "banner" section of a network config JSON through the base holder.
 */
package p.haeg.adapter;

import org.json.JSONObject;

public final class BannerConfig extends AdNetworkConfigHolder {

    public BannerConfig(JSONObject jsonObject) {
        super(jsonObject, "banner");
    }
}

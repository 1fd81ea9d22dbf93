/*
 * Passes the JSON to AdNetworkConfig4 to read its "banner" section.
 */
package p.haeg.adapter;

import org.json.JSONObject;

public final class YandexBannerConfig extends AdNetworkConfig4 {

    public YandexBannerConfig(JSONObject initialJson) {
        super(initialJson, "banner");
    }

}

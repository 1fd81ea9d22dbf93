/*
 * Config holder for an ad spot's "banner" section that passes the config and that key to its
 * parent constructor and adds nothing else.
 */
package p.haeg.adapter;

import org.json.JSONObject;

public final class MyTargetBannerObject extends MyTargetConfigHolder {
    public MyTargetBannerObject(JSONObject adSpotConfig) {
        super(adSpotConfig, "banner");
    }
}

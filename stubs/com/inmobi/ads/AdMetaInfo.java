// Stand-in for the InMobi SDK's loaded-ad info (not served here): no bid info and no creative id.
package com.inmobi.ads;

import org.json.JSONObject;

/**
 * Both getters always return null; the real info carries the loaded ad's data.
 */
public class AdMetaInfo {
    public JSONObject getBidInfo() {
        return null;
    }

    public String getCreativeID() {
        return null;
    }
}

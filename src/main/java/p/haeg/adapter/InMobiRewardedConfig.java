/*
 * Passes the JSON and the fixed "rewarded" key to AdNetworkConfig2, which does all of the reading.
 */
package p.haeg.adapter;

import org.json.JSONObject;

/**
 * Rewarded config read from the "rewarded" JSON section.
 */
public final class InMobiRewardedConfig extends AdNetworkConfig2 {

  public InMobiRewardedConfig(JSONObject json) {
    super(json, "rewarded");
  }

}

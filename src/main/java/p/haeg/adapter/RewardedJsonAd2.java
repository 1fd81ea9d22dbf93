package p.haeg.adapter;

import org.json.JSONObject;

/**
 * Rewarded config read from the "rewarded" JSON section.
 */
public final class RewardedJsonAd2 extends AdNetworkConfig2 {

  public RewardedJsonAd2(JSONObject json) {
    super(json, "rewarded");
  }

}

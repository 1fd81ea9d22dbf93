package p.haeg.adapter

import org.json.JSONObject

/**
 * GAM's rewarded interstitial settings, read from the "rewarded_interstitial" section of its network config.
 */
class GamRewardedInterstitialConfig(json: JSONObject?) : AdConfig3(json, AdCidType.GAM_REWARDED_INTERSTITIAL_JSON)

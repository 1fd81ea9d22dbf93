package p.haeg.adapter

import org.json.JSONObject

/**
 * GAM's rewarded interstitial settings, read from the "rewarded_interstitial" section of its network config.
 */
class GamRewardedInterstitialConfig(json: JSONObject?) : AdConfigBase(json, "rewarded_interstitial")

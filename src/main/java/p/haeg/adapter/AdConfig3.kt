package p.haeg.adapter

import org.json.JSONObject

/**
 * The rewarded interstitial settings, read from the "rewarded_interstitial" section, with the cid
 * type its creative id is cached under.
 */
open class AdConfig3(config: JSONObject?, val adCidType: AdCidType) : AdConfigBase(config, "rewarded_interstitial")

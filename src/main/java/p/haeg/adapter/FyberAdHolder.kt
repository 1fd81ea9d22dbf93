package p.haeg.adapter

import org.json.JSONObject

/**
 * Fyber's interstitial settings, read from the "interstitial" section of its network config.
 */
class FyberAdHolder(json: JSONObject?) : AdConfig(json, "interstitial")

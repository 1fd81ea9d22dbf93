package p.haeg.adapter

import org.json.JSONObject

/**
 * ironSource's rewarded settings, read from the "rewarded" section of its network config.
 */
class IronSourceConfig(json: JSONObject?) : AdConfigBase(json, "rewarded")

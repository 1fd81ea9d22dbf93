package p.haeg.adapter

import org.json.JSONObject

/**
 * AdMob's native settings, read from the "native" section of its network config.
 */
class AdmobNativeConfig(json: JSONObject?) : AdConfigBase(json, "native")

package p.haeg.adapter

import org.json.JSONObject

/**
 * myTarget's native settings, read from the "native" section of its network config.
 */
class MyTargetNativeConfig(json: JSONObject?) : MyTargetConfigHolder(json, "native")

package p.haeg.adapter

import org.json.JSONObject

/**
 * myTarget's settings for one ad format, read from that format's section of its network config.
 */
open class MyTargetConfigHolder(json: JSONObject?, adFormatKey: String) : JsonConfigParser(json, adFormatKey)

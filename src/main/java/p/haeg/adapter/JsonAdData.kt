package p.haeg.adapter

import org.json.JSONObject

/**
 * The wrapper settings of one ad format, read from that format's section of the network's
 * wrapper config.
 */
open class JsonAdData(json: JSONObject?, adFormatKey: String) : AdConfigBase(json, adFormatKey)

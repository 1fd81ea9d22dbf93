/*
 * Flattens an ad's JSON into its string values through a recursive walk that enters nested objects
 * and arrays.
 */
package p.haeg.adapter

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the text values a block rule is checked against out of an ad's JSON.
 */
object BlockRuleParser {
    /** Every string value in the object, at any depth, in document order. */
    @JvmStatic
    fun extractStrings(json: JSONObject): List<String> {
        val strings = ArrayList<String>()
        collect(json, strings)
        return strings
    }

    /**
     * Numbers, booleans, JSONObject.NULL and null add nothing, so {"a":1,"b":["x",{"c":"y"}]}
     * gives [x, y].
     */
    private fun collect(value: Any?, into: MutableList<String>) {
        when (value) {
            is String -> into.add(value)
            is JSONObject -> value.keys().forEach { collect(value.opt(it), into) }
            is JSONArray -> for (i in 0 until value.length()) collect(value.opt(i), into)
        }
    }
}

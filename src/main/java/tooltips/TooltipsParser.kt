/*
 * Maps each array element to a TipState, in array order. The whole parse fails if any element is
 * not an object or lacks id, preference or message, while enabled defaults to true.
 */
package tooltips

import org.json.JSONArray
import tips.TipState

/**
 * Reads TOOLTIPS, a JSON array of
 * {"id":3,"enabled":true,"preference":"tip_3","message":"...","target":"home","tab":"nearme"};
 * target is home, favorites, podcasts or settings. Throws on malformed JSON.
 */
object TooltipsParser {

    fun default(): List<TipState> = emptyList()

    fun parse(value: String): List<TipState> {
        val array = JSONArray(value)
        return (0 until array.length()).map { i ->
            val item = array.getJSONObject(i)
            // A missing or unknown target reads as TipStatusOther, and a home entry without a tab
            // carries "".
            val status = when (item.optString("target")) {
                "home" -> TipState.TipStatusWithData(item.optString("tab"))
                "favorites" -> TipState.TipStatusNone
                "podcasts" -> TipState.TipStatusShown
                "settings" -> TipState.TipStatusDismissed
                else -> TipState.TipStatusOther
            }
            TipState(
                item.getInt("id"),
                item.optBoolean("enabled", true),
                item.getString("preference"),
                item.getString("message"),
                status
            )
        }
    }
}

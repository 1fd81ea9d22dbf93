/*
 * Removes HTMLResource elements from the VAST markup stored under "ge_vast_content" in a JSON
 * object. clean simply delegates to stripHtmlResource. JvmName gives Java callers the class
 * VastContentCleaner.
 */
@file:JvmName("VastContentCleaner")

package p.haeg.adapter

import org.json.JSONObject

fun clean(content: JSONObject?): JSONObject? = stripHtmlResource(content)

// Removes every HTMLResource block from the stored VAST content.
fun stripHtmlResource(content: JSONObject?): JSONObject? {
    // The object is changed in place and returned; null is returned as is.
    content?.apply {
        // A missing key reads as "" and is then written back, so the key always exists afterwards.
        // The lazy, DOT_MATCHES_ALL pattern removes each block separately, even across lines:
        // "<a><HTMLResource>x\ny</HTMLResource><b>" becomes "<a><b>".
        val vastTag = optString("ge_vast_content", "")
        put(
            "ge_vast_content",
            Regex("<HTMLResource>.*?</HTMLResource>", RegexOption.DOT_MATCHES_ALL).replace(vastTag) { matchedResult ->
                matchedResult.value.replace(matchedResult.value, "")
            },
        )
    }

    return content
}

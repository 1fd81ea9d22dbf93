package p.haeg.adapter

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class VastContentEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) : DataEnricherTask(coroutineDispatcher), AdDataListener {

    override fun onAdData(params: AdContext, dataEnricherCallback: EnrichmentCallback) {
        // CDATA trimming mutates params.content in place before cleaning, so the cleaner sees the
        // trimmed text.
        launchEnrichments(params, dataEnricherCallback, EnricherKey.CONTENT to {
            params.content?.trimCdataVast()
            clean(params.content)
        })
    }

    // Replaces the VAST markup with the content of its CDATA section
    private fun JSONObject.trimCdataVast(): JSONObject {
        val vast = optString("ge_vast_content", "")
        // Only content ending in the closing Ad tag is trimmed; anything else is left unchanged.
        if (!vast.endsWith("</tns:Ad>")) return this
        val cdataOpen = vast.indexOf("<![CDATA[")
        if (cdataOpen < 0) return this
        // A missing end marker gives -1, and the result then depends on safeSubstring's bounds
        // handling.
        val cdataEnd = vast.indexOf("]]>")
        return this.put(
            "ge_vast_content",
            ClassChecker.safeSubstring(vast, cdataOpen + "<![CDATA[".length, cdataEnd).trim()
        )
    }
}

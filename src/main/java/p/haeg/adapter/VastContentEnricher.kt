package p.haeg.adapter

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class VastContentEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) : DataEnricherTask(coroutineDispatcher), AdDataListener {

    override fun enrich(params: AdContext, dataEnricherCallback: EnrichmentCallback) {
        // CDATA trimming mutates params.data in place before cleaning, so the cleaner sees the
        // trimmed text.
        enqueue(params, dataEnricherCallback, EnricherKey.CONTENT to {
            params.data?.trimCdataVast()
            VastContentCleaner.clean(params.data)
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
            StringSanitizer.sanitize(ClassChecker.safeSubstring(vast, cdataOpen + "<![CDATA[".length, cdataEnd))
        )
    }
}

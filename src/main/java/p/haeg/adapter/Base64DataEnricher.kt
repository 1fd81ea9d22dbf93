package p.haeg.adapter

import android.util.Base64
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.nio.charset.StandardCharsets

/**
 * Enriches ad templates ([EnricherKey.TAG] and [EnricherKey.HTML]) by decoding them
 * from Base64 if necessary.
 *
 * Base64 input is detected using [AppUtils.isBase64] and decoded into a UTF-8 string.
 */
class Base64DataEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : DataEnricherTask(coroutineDispatcher), AdDataListener {

    override fun onAdData(params: AdContext, dataEnricherCallback: EnrichmentCallback) {
        launchEnrichments(params, dataEnricherCallback,
            EnricherKey.TAG to {
                // File URLs are rewritten on the raw value, before any decoding.
                decodeBase64(FileUrlEnricher.rewriteFileUrls(params.tag))
            },
            EnricherKey.HTML to {
                decodeBase64(FileUrlEnricher.rewriteFileUrls(params.html))
            }
        )
    }

    /**
     * Decodes a string if it is identified as a valid Base64 sequence.
     *
     * @param dataToDecode The string to decode.
     * @return The decoded string, or the original string if it was not Base64 or decoding failed.
     */
    private fun decodeBase64(dataToDecode: String?): String? {
        if (dataToDecode != null) {
            // Null and empty strings are returned unchanged without calling the Base64 check.
            if (dataToDecode.isNotEmpty() && AppUtils.isBase64(dataToDecode)) {
                try {
                    // Example: "aGk=" decodes to "hi". Decoded bytes are read as UTF-8, so invalid
                    // byte sequences become replacement characters instead of failing.
                    return String(Base64.decode(dataToDecode, Base64.DEFAULT), StandardCharsets.UTF_8)
                } catch (e: Exception) {
                    // If decoding throws, for example on bad padding, the error is logged and the
                    // original string is returned.
                    ErrorLogger.log(e)
                }
            }
        }
        return dataToDecode
    }
}

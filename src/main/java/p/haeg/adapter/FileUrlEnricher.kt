package p.haeg.adapter

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class FileUrlEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : DataEnricherTask(coroutineDispatcher), AdDataListener {
    override fun onAdData(
        params: AdContext,
        dataEnricherCallback: EnrichmentCallback,
    ) {
        // The tag and HTML contents are each rewritten under their own key.
        launchEnrichments(
            adContext = params,
            dataEnricherCallback = dataEnricherCallback,
            EnricherKey.TAG to { rewriteFileUrls(params.tag) },
            EnricherKey.HTML to { rewriteFileUrls(params.html) },
        )
    }

    companion object {
        // Points local file URLs at the SDK's own file scheme.
        fun rewriteFileUrls(content: String?): String? {
            val fileUrlRegex =
                Regex("""file:///[\w\d./_-]+\.""")

            val modifiedText: String? =
                content?.replace(fileUrlRegex) {
                    it.value.replace("file:///", "mobile-sdk-file://")
                }

            return modifiedText
        }
    }
}

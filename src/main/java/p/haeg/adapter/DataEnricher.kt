/*
 * Copies enriched values from the shared map into the ad context for each requested key.
 */
package p.haeg.adapter

import java.util.concurrent.ConcurrentMap
import org.json.JSONObject

object DataEnricher {
fun enrichData(
    adContext: AdContext,
    dataEnricherKeys: List<EnricherKey>,
    enrichedDataMap: ConcurrentMap<EnricherKey, Any>,
) {
    for (key in dataEnricherKeys) {
        when (key) {
            // A key missing from the map leaves its field as it was. Keys other than these three
            // are skipped.
            EnricherKey.HTML -> enrichedDataMap[key]?.let { adContext.html = it as String }
            EnricherKey.TAG -> enrichedDataMap[key]?.let { adContext.tag = it as String }
            EnricherKey.CONTENT -> enrichedDataMap[key]?.let { adContext.content = it as JSONObject }
            else -> {}
        }
    }
}
}

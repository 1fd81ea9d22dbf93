package p.haeg.adapter

import java.util.concurrent.ConcurrentMap
import org.json.JSONObject

object DataEnricher {
fun enrichData(
    param: AdContext,
    dataEnricherKeys: List<EnricherKey>,
    enrichedDataMap: ConcurrentMap<EnricherKey, Any>,
) {
    // Keys are applied in list order; a key with no value in the map is skipped.
    for (key in dataEnricherKeys) {
        when (key) {
            // Each cast throws if a stored value has the wrong type for its key.
            EnricherKey.HTML -> enrichedDataMap[key]?.let { param.html = it as String }
            EnricherKey.TAG -> enrichedDataMap[key]?.let { param.tag = it as String }
            EnricherKey.CONTENT -> enrichedDataMap[key]?.let { param.content = it as JSONObject }
            else -> {}
        }
    }
}
}

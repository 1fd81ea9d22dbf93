/*
 * Bundles an ad context, its enrichment callback and the enricher keys.
 */
package p.haeg.adapter

data class EnrichmentCallbackData(
    val params: AdContext,
    val callback: EnrichmentCallback,
    val enricherKeys: List<EnricherKey>
)

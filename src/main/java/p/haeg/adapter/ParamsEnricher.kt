/*
 * Forwards every ad-data event unchanged to one Base64DataEnricher, which is created with the
 * instance and reused.
 */
package p.haeg.adapter

internal class ParamsEnricher : AdDataListener {
    private val enricher = Base64DataEnricher()

    override fun onAdData(
        params: AdContext,
        dataEnricherCallback: EnrichmentCallback,
    ) {
        enricher.onAdData(params, dataEnricherCallback)
    }
}

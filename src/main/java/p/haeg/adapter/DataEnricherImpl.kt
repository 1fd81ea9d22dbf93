/*
 * Forwards each ad-data event, with its enrichment callback, to the single Base64DataEnricher that
 * the instance owns.
 */
package p.haeg.adapter

class DataEnricherImpl : AdDataListener {

    private val enricher = Base64DataEnricher()

    override fun onAdData(
        params: AdContext,
        dataEnricherCallback: EnrichmentCallback
    ) {
        enricher.onAdData(params, dataEnricherCallback)
    }
}

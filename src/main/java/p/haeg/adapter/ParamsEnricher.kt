package p.haeg.adapter

internal class ParamsEnricher : AdDataListener {
    private val enricher = EnrichmentProcessor()

    override fun enrich(
        params: AdContext,
        dataEnricherCallback: EnrichmentCallback,
    ) {
        // All enrichment is handed to the single processor this listener owns.
        enricher.enrich(params, dataEnricherCallback)
    }
}

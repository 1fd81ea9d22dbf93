package p.haeg.adapter

class DataEnricherImpl : AdDataListener {

    private val enricher = DataEnricher()

    override fun enrichData(
        params: AdContext,
        dataEnricherCallback: EnrichmentCallback
    ) {
        // This only forwards to one DataEnricher that is created along with this object.
        enricher.enrichData(params, dataEnricherCallback)
    }
}

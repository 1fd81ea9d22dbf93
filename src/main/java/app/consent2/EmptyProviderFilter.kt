package app.consent2

/**
 * [ConsentConfig] that accepts no providers.
 */
object EmptyProviderFilter : ConsentConfig {
    /** Always returns false — no providers are allowed. */
    override fun hasProvider(providerId: String): Boolean = false
}

package app.consent2

/**
 * [ConsentConfig] based on a list of provider IDs parsed from a dot-separated
 * provider list string.
 *
 * @property providers the list of provider IDs that are permitted.
 */
class ProviderList(
    private val providers: List<String>,
) : ConsentConfig {
    /** Returns true if the provider ID is in the permitted providers list. */
    override fun hasProvider(providerId: String): Boolean = providerId in providers

    /**
     * An empty payload splits into a list holding one empty string, not an empty list, so
     * hasProvider("") returns true for it.
     */
    companion object {
        /** Parses a dot-separated provider list string. */
        fun parse(payload: String): ProviderList = ProviderList(payload.split("."))
    }
}

package app.consent2

/**
 * [ConsentConfig] based on a list of consented provider IDs.
 *
 * @property providers the list of provider IDs that the user has consented to.
 * @property vendorDisclosures the list of disclosed provider IDs.
 */
class ProviderConsent(
    private val providers: List<String>,
    private val vendorDisclosures: List<String>,
) : ConsentConfig {
    /** Returns true if the provider ID is in the consented providers list. */
    override fun hasProvider(providerId: String): Boolean = providerId in providers

    companion object {
        /**
         * Creates a [ProviderConsent] from dot-separated consented and
         * disclosed provider strings.
         *
         * @param consented the dot-separated consented provider list.
         * @param disclosed the disclosed providers raw string (with "dv." prefix).
         */
        fun create(consented: String, disclosed: String): ProviderConsent {
            // An empty consented string yields [""] rather than an empty list, matching
            // ProviderList.parse.
            val providers = consented.split(".")
            // Without a "dv." prefix, substringAfter returns the whole string, so an unprefixed
            // value is still split as a list. For example, "dv.1.2" becomes ["1", "2"].
            val disclosures = disclosed.substringAfter("dv.")
            // Guards against split producing [""] when nothing follows the prefix, so "dv." gives
            // an empty disclosure list.
            val disclosureList = if (disclosures.isNotEmpty()) disclosures.split(".") else emptyList()
            return ProviderConsent(providers, disclosureList)
        }
    }
}

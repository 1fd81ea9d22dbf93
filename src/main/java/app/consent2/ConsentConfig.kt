/*
 * Contract for checking provider IDs. Its factory picks a parser from the version field that comes
 * before the first tilde.
 */
package app.consent2

/**
 * Which ad technology providers the consent configuration allows, read from a Google Additional
 * Consent style string: "1~<providers>" or "2~<consented>~dv.<disclosed>".
 */
interface ConsentConfig {
    fun hasProvider(providerId: String): Boolean

    companion object {
        /** No provider allowed. */
        fun default(): ConsentConfig = EmptyProviderFilter

        /** Throws for an unknown version or missing parts. */
        fun parse(value: String): ConsentConfig {
            // Example: "2~1.2~dv.3" splits into three parts and reaches
            // ProviderConsent.create("1.2", "dv.3"), while "1" alone fails with an index error.
            val parts = value.split('~')
            return when (parts[0]) {
                "1" -> ProviderList.parse(parts[1])
                "2" -> ProviderConsent.create(parts[1], parts[2])
                else -> throw IllegalArgumentException("Unrecognized consent configuration version ${parts[0]}")
            }
        }
    }
}

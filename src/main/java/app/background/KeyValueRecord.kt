package app.background

data class KeyValueRecord(
    val country: String?,
    val region: String?,
    val city: String?,
    val postalCode: String?,
    val vpnStatus: Int?,
    val timestamp: Long
) : Record {
    /**
     * Uses Any.toString, so country, region and city never appear in the string.
     */
    override fun toString() = super.toString()
}

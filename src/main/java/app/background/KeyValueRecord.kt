package app.background

data class KeyValueRecord(
    val key: String?,
    val value: String?,
    val id: String?,
    val type: String?,
    val ordinal: Int?,
    val timestamp: Long
) : Record {
    /**
     * Uses Any.toString, so key, value and id never appear in the string.
     */
    override fun toString() = super.toString()
}

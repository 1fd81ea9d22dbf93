package app.background

data class MapRecord(val map: Map<*, *>) : Record {
    /**
     * Interfaces cannot supply toString, so this prints class name and hash, not map contents.
     */
    override fun toString() = super.toString()
}

package catalog

/** A genre with the number of its radios in the current country. */
data class StationGenre(val id: Long, val name: String, val radios: Long)

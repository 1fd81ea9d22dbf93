package model

/** A region of the current country with the number of radios listed in it. */
data class StationRegion(val id: Long, val name: String, val radiosCount: Long)

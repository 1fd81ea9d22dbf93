package catalog

/** A country that has radios, with how many. */
data class StationCountry(val id: Long, val name: String, val radioAmount: Long)

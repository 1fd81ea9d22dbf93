package app.location2

/**
 * A stored position and where it came from: the device fix or the IP lookup.
 */
data class LocationData(val latitude: Double, val longitude: Double, val source: Source) {
    enum class Source { GPS, NETWORK_IP }
}

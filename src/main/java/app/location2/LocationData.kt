/*
 * A value type for a position. As a data class, equality compares both coordinates and the source.
 */
package app.location2

/** A stored position and whether it came from the device or from the IP address. */
data class LocationData(val latitude: Double, val longitude: Double, val source: Source) {
    enum class Source { GPS, NETWORK_IP }
}

/*
 * Location fix with coordinates, precision, zoom, optional name and label, storable as a
 * StoredValue.
 */
package app.background

data class GeoFix(
    val latitude: Double,
    val longitude: Double,
    val precision: Int,
    val zoomLevel: Int,
    val name: String?,
    val label: String
) : StoredValue {
    override fun toString(): String {
        return super.toString()
    }
}

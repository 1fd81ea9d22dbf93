/*
 * Immutable latitude and longitude pair that location lookups map platform fixes into.
 */
package app.location

class Coordinates(val latitude: Double, val longitude: Double)

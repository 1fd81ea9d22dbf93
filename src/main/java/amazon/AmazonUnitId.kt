/*
 * INTER is a compile-time constant, so its value is inlined wherever it is used.
 */
package amazon

/**
 * Amazon's slot ids for the app's ad requests. Amazon's ad SDK is not served in this build, so no
 * slot is set up: the empty id sends no Amazon extras.
 */
object AmazonUnitId {
    const val INTER = ""
}

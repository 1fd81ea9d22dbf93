/*
 * A single-method fun interface, so a Kotlin lambda can be passed wherever this listener is
 * expected.
 */
package playerlisteners

/**
 * Receives the current stream title ("" when there is none).
 */
fun interface MetadataListener {
    fun onMetadataChanged(metadata: String)
}

package de.geo.truth

/**
 * An error of the location SDK itself.
 */
open class TruthError(cause: Throwable? = null) : RuntimeException(cause)

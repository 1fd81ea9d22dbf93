package de.geo.truth

/**
 * The location request could not be built.
 */
class LocationRequestException(cause: Throwable) : TruthError(cause)

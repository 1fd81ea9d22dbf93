/*
 * Gson builds this through the no-argument constructor, so these defaults stay when the JSON omits
 * a field.
 */
package com.appharbr.sdk.configuration.model.adnetworks

/**
 * A remote config entry for polling an ad until its view appears: the first delay, the growth of
 * the delay and the timeout, in milliseconds.
 */
open class RefDynamicPollerConfigAdNetworksDetails : RefGenericConfigAdNetworksDetails() {
    var initialDelayMS: Long = 150L
    var delayMultiplayer: Long = 2L
    var timeoutMS: Long = 3000L
}

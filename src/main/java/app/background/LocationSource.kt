/*
 * Three read calls, two returning a value at once and one a Flow, so callers can either sample the
 * state or collect it over time.
 */
package app.background

import kotlinx.coroutines.flow.Flow

/**
 * Connectivity as the location SDK sees it: which transports are up, whether the active network is
 * validated, and a flow that answers once the network state is known.
 */
interface LocationSource {
    fun currentState(): ProviderStatus

    fun connectivityFlow(): Flow<Priority>

    fun networkStatus(): Priority
}

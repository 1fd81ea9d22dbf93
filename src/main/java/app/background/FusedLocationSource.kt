/*
 * Supplies device locations by combining a LocationClient with platform calls made through a
 * LocationStore, and keeps the newest location seen in a volatile in-memory cache. When the client
 * is an UnavailableLocationClient (isFused), update requests and one-shot lookups go to platform
 * providers chosen by priority. Otherwise they go to the client, with platform registration
 * optional. requestCurrentLocation first tries cached or last-known fixes within the allowed age,
 * then an active lookup, all bounded by a timeout. Results from lookups pass through cacheNewest,
 * and listener-based flows share one lazily created looper and unregister when their collector
 * stops.
 */
package app.background

import android.app.PendingIntent
import android.location.Location
import android.os.CancellationSignal
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.asDeferred
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.Executors
import java.util.function.Consumer

class FusedLocationSource internal constructor(
    private val client: LocationClient,
    private val store: LocationStore,
) : UpdateRequester {
    /**
     * Written from coroutine threads and read from others; Volatile makes each write visible
     * without locking.
     */
    @Volatile
    private var cachedLocation: Location? = null
    /**
     * True only when the client is an UnavailableLocationClient; many methods then skip the client
     * and use platform providers instead.
     */
    private val isFused = client is UnavailableLocationClient
    private val helper by lazy { PendingTarget() }
    /**
     * Created on first use by a flow and shared by all of them; the looper's thread receives the
     * helper's shouldSuppress function.
     */
    private val looper by lazy { createHandlerThread(helper::shouldSuppress).getLooper() }
    /**
     * Single thread on which platformGetCurrentLocation delivers its result.
     */
    private val executor by lazy { Executors.newSingleThreadExecutor() }

    fun getAllLocations(): List<Location> =
        try {
            // "fused" is always queried even if the platform does not list it, and distinct keeps
            // it from being queried twice.
            val enabled = store.platformEnabledLocationProviders()
                .orEmpty()
                .plus("fused")
                .distinct()

            // A provider that throws is skipped rather than failing the whole list; any other
            // failure yields an empty list.
            enabled.mapNotNull { runCatching { store.platformLastKnownLocation(it) }.getOrNull() }
        } catch (e: Throwable) {
            emptyList()
        }

    /**
     * Picks the fix with the largest timestamp; null when no provider has one.
     */
    fun getNewestLocation(): Location? = getAllLocations().maxByOrNull { it.time }

    override fun removeUpdates(pending: PendingIntent): Deferred<Void?> {
        // Platform removal is best effort; its failure does not stop removal from the client,
        // whose task is the result.
        runCatching { store.platformRemoveUpdates(pending) }
        return client.removeLocationUpdates(pending).asDeferred()
    }

    override fun requestUpdates(
        params: UpdateRequest,
        pending: PendingIntent,
        shouldRegisterPlatformUpdates: Boolean,
    ): Deferred<Void?> =
        if (isFused) {
            requestFromProvider(params, pending, provider = null)
            CompletableDeferred<Void?>().apply { complete(null) }
        } else {
            // Otherwise platform registration is added only when asked for, and callers wait on
            // the client's task.
            if (shouldRegisterPlatformUpdates) {
                requestFromProvider(params, pending, provider = null)
            }
            client.requestUpdates(params, pending).asDeferred()
        }

    /**
     * Only priority and maxAge vary; the other fields are fixed, including a count of 1.
     */
    fun buildRequest(priority: Int, maxAge: Long?): UpdateRequest =
        UpdateRequest(0L, 0f, priority, 0L, 0L, 1, maxAge)

    override suspend fun requestCurrentLocation(
        maxAgeMillis: Long,
        priority: Int,
        timeoutMillis: Long,
    ): Location? =
        withTimeoutOrNull(timeoutMillis) {
            try {
                getLocationWithinAge(maxAgeMillis) ?: requestLocation(priority, maxAgeMillis)
            } catch (e: SecurityException) {
                null
            }
        }

    fun locationFlow(params: UpdateRequest): Flow<List<Location>> =
        if (isFused) emptyFlow() else callbackFlow {
            val callback = LocationMath.locationCallback { trySend(it) }
            runCatching {
                client.requestLocationUpdates(params, callback, looper).await()
            }.onFailure { close(it) }

            awaitClose { client.removeLocationUpdates(callback) }
        }

    fun locationFlowForProvider(
        provider: String?,
        minTimeMillis: Long,
        minDistanceMeters: Float,
    ): Flow<Location> =
        provider?.let {
            callbackFlow {
                val listener = LocationMath.locationListener { trySend(it) }
                runCatching {
                    store.platformRequestLocationUpdates(
                        provider = it,
                        minTimeMillis = minTimeMillis,
                        minDistanceMeters = minDistanceMeters,
                        listener = listener,
                        looper = looper,
                    )
                }.onFailure { close(it) }

                awaitClose { store.platformRemoveLocationListener(listener) }
            }
        } ?: emptyFlow()

    suspend fun getCurrentLocationOrNull(priority: Int): Location? {
        // Null when no enabled provider fits the priority.
        val provider = getProviderForPriority(priority) ?: return null
        val deferred = CompletableDeferred<Location?>()
        // If this signal is cancelled, the wait below completes with null.
        val cancel = CancellationSignal().apply {
            setOnCancelListener { deferred.complete(null) }
        }

        // Newer platforms answer once through the executor; otherwise the first fix from a
        // temporary provider flow is taken, and first ends that registration.
        if (BuildChecks.isRequestCurrentLocationSupported()) {
            store.platformGetCurrentLocation(provider, cancel, executor, Consumer { deferred.complete(it) })
        } else locationFlowForProvider(provider, 0L, 0f)
            .first()
            .let { deferred.complete(it) }

        val result = deferred.await()

        // The result is offered to the cache before returning; null leaves the cache unchanged.
        updateLastLocation(result)
        return result
    }

    suspend fun requestLocation(priority: Int, maxAge: Long?): Location? {
        val location =
            if (isFused) getCurrentLocationOrNull(priority)
            else getCurrentLocationFromClient(priority, maxAge)

        updateLastLocation(location)
        return location
    }

    suspend fun getLastLocationAsync(timeoutMillis: Long): Location? =
        withTimeoutOrNull(timeoutMillis) { client.getLastLocation().await() }

    /**
     * Returns the first enabled provider in order from most to least precise for the priority. For
     * example, high accuracy with fused disabled but gps enabled gives "gps"; an unknown priority
     * gives null.
     */
    fun getProviderForPriority(priority: Int): String? =
        when (priority) {
            Priority.PRIORITY_HIGH_ACCURACY ->
                if (store.isProviderEnabled("fused"))
                    "fused"
                else if (store.isProviderEnabled("gps"))
                    "gps"
                else if (store.isProviderEnabled("network"))
                    "network"
                else if (store.isProviderEnabled("passive"))
                    "passive"
                else null

            Priority.PRIORITY_BALANCED_POWER_ACCURACY,
            Priority.PRIORITY_LOW_POWER ->
                if (store.isProviderEnabled("network"))
                    "network"
                else if (store.isProviderEnabled("passive"))
                    "passive"
                else null

            Priority.PRIORITY_PASSIVE ->
                if (store.isProviderEnabled("passive"))
                    "passive"
                else null

            else -> null
        }

    fun requestFromProvider(
        params: UpdateRequest,
        pending: PendingIntent,
        provider: String?,
    ) {
        // An explicit provider is used only if enabled; otherwise one is chosen by
        // getProviderForPriority applied to params.count. startTime is passed as the minimum time
        // and rate as the minimum distance.
        val resolved = provider
            ?.takeIf(store::isProviderEnabled)
            ?: getProviderForPriority(params.count)

        // When no provider is found, nothing is registered and no error is raised.
        if (!resolved.isNullOrBlank()) {
            store.platformRequestUpdates(
                provider = resolved,
                minTimeMillis = params.startTime,
                minDistanceMeters = params.rate,
                pending = pending,
            )
        }
    }

    fun updateLastLocation(location: Location?) = cacheNewest(listOfNotNull(location))

    fun cacheNewest(locations: List<Location>) {
        val newest = locations
            .maxByOrNull { it.time } ?: return

        val current = cachedLocation
        // Only a strictly newer fix replaces the cache. For example, with cached time 1000, a new
        // fix at 1000 keeps the cached one and one at 1001 replaces it.
        if (current == null || newest.time > current.time)
            cachedLocation = newest
    }

    suspend fun getCurrentLocationFromClient(priority: Int, maxAge: Long?): Location? {
        if (isFused) return null

        // Without current-location support, one update batch from locationFlow is awaited and its
        // newest fix returned.
        if (!BuildChecks.isCurrentLocationSupported())
            return locationFlow(buildRequest(priority, maxAge)).first().maxByOrNull { it.time }

        return try {
            val cancel = CancellationTokenSource()
            val task = client.getCurrentLocation(priority, cancel.getToken())

            // Passing the source lets cancellation of the coroutine cancel the task.
            task.await(cancel)
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * Checks three sources in order and returns the first fix that recentOrNull accepts for
     * maxAge: the cache, the newest platform last-known fix, then the client's last location.
     */
    suspend fun getLocationWithinAge(maxAge: Long): Location? {
        val inMemory = cachedLocation
            ?.let { LocationMath.recentOrNull(it, maxAge) }

        if (inMemory != null) return inMemory

        val newest = getNewestLocation()
            ?.let { LocationMath.recentOrNull(it, maxAge) }

        if (newest != null) {
            cacheNewest(listOf(newest))
            return newest
        }

        // maxAge also serves as the timeout here; an accepted fix is cached, and null changes
        // nothing.
        return getLastLocationAsync(maxAge)
            ?.let { LocationMath.recentOrNull(it, maxAge) }
            .also { cacheNewest(listOfNotNull(it)) }
    }
}

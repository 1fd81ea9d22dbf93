/*
 * Forwards every LocationClient call to the fused location provider client through reflection. The
 * client is fetched once at construction by the static factory. Each call then looks up its target
 * method by name and exact parameter types, and casts the returned task to the expected type.
 * Request objects are built by a FusedLocationClientWrapper that is used only for that mapping.
 */
package app.background

import android.app.PendingIntent
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task

/**
 * Reaches the fused location client by reflection, for an installed services library whose class
 * shapes differ from the ones compiled against.
 */
class ReflectiveLocationClient(context: Context) : LocationClient {
    /**
     * A missing class or method, or a null client caught by !!, escapes from the constructor, so
     * no instance is ever built without a client.
     */
    private val client: Any = Class.forName("com.google.android.gms.location.LocationServices")
        .getMethod("getFusedLocationProviderClient", Context::class.java)
        .invoke(null, context)!!

    // Only its request mapping is used; the wrapped client is never called.
    private val requests = FusedLocationClientWrapper(null)

    /**
     * Looks the public method up again on every call. Exceptions thrown by the target arrive
     * wrapped in InvocationTargetException. The cast is unchecked, so a task of another type fails
     * only where its result is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> call(name: String, types: Array<Class<*>>, vararg args: Any?): Task<T> =
        client.javaClass.getMethod(name, *types).invoke(client, *args) as Task<T>

    override fun requestUpdates(request: UpdateRequest, callback: PendingIntent): Task<Void> =
        call("requestLocationUpdates", arrayOf(LocationRequest::class.java, PendingIntent::class.java), requests.buildLocationRequest(request), callback)

    override fun requestLocationUpdates(request: UpdateRequest, callback: LocationCallback, looper: Looper?): Task<Unit> =
        call("requestLocationUpdates", arrayOf(LocationRequest::class.java, LocationCallback::class.java, Looper::class.java), requests.buildLocationRequest(request), callback, looper)

    /**
     * The primitive int class is needed for the lookup to match an int parameter; Integer.class
     * would find no method.
     */
    override fun getCurrentLocation(granularity: Int, cancellation: CancellationToken?): Task<Location> =
        call("getCurrentLocation", arrayOf(Int::class.javaPrimitiveType!!, CancellationToken::class.java), granularity, cancellation)

    override fun getLastLocation(): Task<Location> = call("getLastLocation", arrayOf())

    override fun removeLocationUpdates(callback: PendingIntent): Task<Void> =
        call("removeLocationUpdates", arrayOf(PendingIntent::class.java), callback)

    override fun removeLocationUpdates(callback: LocationCallback): Task<Void> =
        call("removeLocationUpdates", arrayOf(LocationCallback::class.java), callback)
}

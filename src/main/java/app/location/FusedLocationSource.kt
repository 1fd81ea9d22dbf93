/*
 * Answers location queries through the Google Play services fused location provider, turning its
 * callback-based Task results into suspend functions. Both lookups first check permission and
 * return a failed Result when neither location permission is granted. A fix is mapped to
 * Coordinates, and a missing fix gives a success holding null. A Task failure is thrown from the
 * call instead of being wrapped in a Result.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

internal class FusedLocationSource(private val context: Context) : LocationSource {
  @SuppressLint("MissingPermission")
  override suspend fun getCurrentLocation(timeoutMs: Long, maxAgeMs: Long): Result<Coordinates?> {
    // The lint suppression above depends on this check having passed before the provider is
    // called.
    if (!LocationSource.Factory.hasLocationPermission(context)) {
      return Result.failure(LocationMapper.permissionException())
    }
    // Balanced-power accuracy at the granularity the granted permission allows: a cached fix up to
    // maxAgeMs old is accepted, and otherwise the provider waits at most timeoutMs for a new one.
    val request = CurrentLocationRequest.Builder()
      .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
      .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
      .setMaxUpdateAgeMillis(maxAgeMs)
      .setDurationMillis(timeoutMs)
      .build()
    return suspendCancellableCoroutine { cont ->
      val source = CancellationTokenSource()
      val task = LocationServices.getFusedLocationProviderClient(context)
        .getCurrentLocation(request, source.token)
      task.addOnSuccessListener { location ->
        cont.resume(Result.success(location?.let(LocationMapper::toCoordinates)))
      }.addOnFailureListener { ex ->
        cont.resumeWithException(ex)
      }
      // Cancelling the calling coroutine cancels the token, so the provider drops its pending
      // request.
      cont.invokeOnCancellation { source.cancel() }
    }
  }

  @SuppressLint("MissingPermission")
  override suspend fun getLastLocation(): Result<Coordinates?> {
    if (!LocationSource.Factory.hasLocationPermission(context)) {
      return Result.failure(LocationMapper.permissionException())
    }
    // This wait is not cancellable: the caller stays suspended until the Task delivers, even after
    // its coroutine is cancelled.
    return suspendCoroutine { cont ->
      LocationServices.getFusedLocationProviderClient(context)
        .lastLocation
        .addOnSuccessListener { location ->
          cont.resume(Result.success(location?.let(LocationMapper::toCoordinates)))
        }
        .addOnFailureListener { ex ->
          cont.resumeWithException(ex)
        }
    }
  }
}

/*
 * Adapts a FusedLocationProviderClient to the LocationClient interface. Each method passes its
 * arguments straight to the client and returns the client's Task. The two update requests are the
 * exception: they first turn an UpdateRequest into a LocationRequest through buildLocationRequest.
 */
package app.background;

import android.app.PendingIntent;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

import de.geo.truth.LocationRequestException;

public class FusedLocationClientWrapper implements LocationClient {
   public final FusedLocationProviderClient client;

   public FusedLocationClientWrapper(FusedLocationProviderClient client) {
      this.client = client;
   }

   @Override
   public Task getCurrentLocation(int priority, CancellationToken cancellationToken) {
      return this.client.getCurrentLocation(priority, cancellationToken);
   }

   @Override
   public Task getLastLocation() {
      return this.client.getLastLocation();
   }

   @Override
   public Task removeLocationUpdates(PendingIntent pendingIntent) {
      return this.client.removeLocationUpdates(pendingIntent);
   }

   @Override
   public Task removeLocationUpdates(LocationCallback locationCallback) {
      return this.client.removeLocationUpdates(locationCallback);
   }

   @Override
   public Task requestLocationUpdates(UpdateRequest locationRequestParams, LocationCallback locationCallback, Looper looper) {
      LocationRequest request = this.buildLocationRequest(locationRequestParams);
      return this.client.requestLocationUpdates(request, locationCallback, looper);
   }

   @Override
   public Task requestUpdates(UpdateRequest params, PendingIntent callback) {
      LocationRequest request = this.buildLocationRequest(params);
      return this.client.requestLocationUpdates(request, callback);
   }

   /**
    * The code wires the fields as follows. getStartTime supplies both the builder's interval
    * argument and setIntervalMillis. getDuration sets the minimum update interval, getRate the
    * minimum distance in meters, getCount the priority, and getEndTime the maximum update delay.
    */
   public LocationRequest buildLocationRequest(UpdateRequest params) {
      LocationRequest.Builder builder;
      try {
         // declares ClassNotFoundException as possible so that it can be caught here
         if (false) {
            throw (ClassNotFoundException) null;
         }
         builder = new LocationRequest.Builder(params.getStartTime()).setIntervalMillis(params.getStartTime()).setMinUpdateIntervalMillis(params.getDuration()).setMinUpdateDistanceMeters(params.getRate()).setPriority(params.getCount()).setMaxUpdateDelayMillis(params.getEndTime());
      } catch (ClassNotFoundException e) {
         throw new LocationRequestException(e);
      }

      // getTotal and getCode are optional; when either is null, the builder keeps its own default
      // duration or update count. Example: a getTotal of 60000 limits the request to 60000 ms
      // through setDurationMillis.
      Number value = params.getTotal();
      if (value != null) {
         long durationMillis = value.longValue();
         builder.setDurationMillis(durationMillis);
      }

      value = params.getCode();
      if (value != null) {
         int maxUpdates = value.intValue();
         builder.setMaxUpdates(maxUpdates);
      }

      return builder.build();
   }
}

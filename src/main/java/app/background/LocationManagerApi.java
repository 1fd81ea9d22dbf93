/*
 * Declares the LocationManager-style operations the rest of the code relies on. These cover
 * provider queries, the last known location, a one-shot current location, and starting or stopping
 * updates delivered either to a PendingIntent or to a LocationListener on a Looper.
 */
package app.background;

import android.app.PendingIntent;
import android.location.Location;
import android.location.LocationListener;
import android.os.CancellationSignal;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public interface LocationManagerApi {

  List<String> getProviders();

  boolean isProviderEnabled(final String provider);

  Location getLastKnownLocation(final String provider);

  /**
   * Each removeUpdates overload pairs with the requestLocationUpdates overload that takes the same
   * kind of target.
   */
  void removeUpdates(final PendingIntent pendingIntent);

  void removeUpdates(final LocationListener locationListener);

  void requestLocationUpdates(final String provider, final long minTime, final float minDistance, final PendingIntent pendingIntent);

  void requestLocationUpdates(final String provider, final long minTime, final float minDistance, final LocationListener locationListener, final Looper looper);

  void getCurrentLocation(final String provider, final CancellationSignal cancellationSignal, final Executor executor, final Consumer<Location> consumer);
}

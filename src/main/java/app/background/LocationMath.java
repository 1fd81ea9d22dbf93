/*
 * Helpers for filtering and reading android Location objects. A location counts as valid only when
 * it is neither exactly at (0, 0) nor flagged as mock. filterValid, validOrNull and
 * toValidLocations apply that test, and the callback, intent and recency helpers build on them.
 * extractLocations gathers locations from the several places an update Intent can carry them, and
 * getLatestLocation picks the newest of those.
 */
package app.background;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public abstract class LocationMath {
   public static final double roundToHundredths(double value) {
      // Math.rint rounds halves to even. So 52.5167 becomes 52.52, but 0.125 becomes 0.12 because
      // 12.5 rounds to 12.
      return Math.rint(value * 100.0) / 100.0;
   }

   /**
    * Returns the valid location from the intent with the largest getTime, or null if there is
    * none. On equal times the earlier one in the list wins, because the comparison is strict.
    */
   public static final Location getLatestLocation(Intent intent) {
      Iterator iterator = extractLocations(intent).iterator();
      Object latest;
      if (!iterator.hasNext()) {
         latest = null;
      } else {
         Object candidate = iterator.next();
         latest = candidate;
         if (iterator.hasNext()) {
            long latestTime = ((Location)candidate).getTime();

            do {
               Object next = iterator.next();
               long nextTime = ((Location)next).getTime();
               if (latestTime < nextTime) {
                  candidate = next;
                  latestTime = nextTime;
               }
            } while(iterator.hasNext());

            latest = candidate;
         }
      }

      return (Location)latest;
   }

   // the location if it is valid and younger than maxAgeMillis, else null
   public static final Location recentOrNull(Location location, long maxAgeMillis) {
      Location valid = validOrNull(location);
      // Age is measured from location.getTime() through TimeUtils.elapsedMillisSince. An age equal
      // to maxAgeMillis already counts as too old.
      return valid == null || TimeUtils.elapsedMillisSince(location.getTime()) >= maxAgeMillis ? null : valid;
   }

   public static final boolean isMock(Location location) {
      boolean mock;
      // The newer check uses isMock and the older one isFromMockProvider. Below both API checks,
      // every location counts as not mock.
      if (BuildChecks.isAtLeastS()) {
         mock = location.isMock();
      } else if (BuildChecks.isAtLeastJellyBeanMr2()) {
         mock = location.isFromMockProvider();
      } else {
         mock = false;
      }

      return mock;
   }

   public static final boolean isInvalid(Location location) {
      boolean invalid;
      // The location must not be null, since isZeroLocation and isMock call methods on it
      // directly.
      if (!isZeroLocation(location) && !isMock(location)) {
         invalid = false;
      } else {
         invalid = true;
      }

      return invalid;
   }

   public static final boolean isValid(Location location) {
      return isInvalid(location) ^ true;
   }

   /**
    * A null result gives an empty list. Null entries are dropped before the validity filter runs.
    */
   public static final List toValidLocations(LocationResult result) {
      List locations;
      if (result == null) {
         locations = CollectionsKt.emptyList();
      } else {
         locations = filterValid(CollectionsKt.filterNotNull(result.getLocations()));
      }

      return locations;
   }

   public static final LocationCallback locationCallback(final Function1<List<Location>, Unit> onLocations) {
      return new LocationCallback() {
         public void onLocationResult(LocationResult result) {
            List locations = LocationMath.toValidLocations(result);
            // The callback is not invoked for a batch in which every location was filtered out.
            if (!locations.isEmpty()) {
               onLocations.invoke(locations);
            }
         }
      };
   }

   public static final LocationListener locationListener(final Function1<? super Location, Unit> onLocation) {
      return new LocationListener() {
         public void onLocationChanged(Location location) {
            // Unlike locationCallback, this forwards every location without the validity check.
            onLocation.invoke(location);
         }

         @Override
         public void onProviderDisabled(String provider) {
         }

         @Override
         public void onProviderEnabled(String provider) {
         }

         @Override
         public void onStatusChanged(String provider, int status, Bundle extras) {
         }
      };
   }

   public static final List extractLocations(Intent intent) {
      ArrayList locations = new ArrayList();
      // Locations taken from a LocationResult are filtered here and filtered again, together with
      // the rest, at the end.
      if (LocationResult.hasResult(intent)) {
         CollectionsKt.addAll(locations, toValidLocations(LocationResult.extractResult(intent)));
      }

      if (BuildChecks.isAtLeastS() && intent.hasExtra("locations")) {
         Parcelable[] batch;
         // From Tiramisu on, the typed getter is used. Before that, the untyped array is read, and
         // anything that is not a Parcelable array is treated as empty.
         if (BuildChecks.isAtLeastTiramisu()) {
            batch = intent.getParcelableArrayExtra("locations", Location.class);
         } else {
            batch = intent.getParcelableArrayExtra("locations");
            if (!(batch instanceof Parcelable[])) {
               batch = null;
            }
         }

         if (batch == null) {
            batch = new Location[0];
         }

         CollectionsKt.addAll(locations, batch);
      }

      if (intent.hasExtra("location")) {
         Location location;
         if (BuildChecks.isAtLeastTiramisu()) {
            location = intent.getParcelableExtra("location", Location.class);
         } else {
            location = intent.getParcelableExtra("location");
         }

         // listOfNotNull adds nothing when the extra holds null. A location that appears in more
         // than one source is kept once per source, with no de-duplication.
         CollectionsKt.addAll(locations, CollectionsKt.listOfNotNull(location));
      }

      return filterValid(CollectionsKt.toList(locations));
   }

   public static final List filterValid(List locations) {
      ArrayList valid = new ArrayList();
      Iterator iterator = locations.iterator();

      while(iterator.hasNext()) {
         Location location = validOrNull((Location)iterator.next());
         if (location != null) {
            valid.add(location);
         }
      }

      return valid;
   }

   public static final boolean isZeroLocation(Location location) {
      boolean zero;
      // The comparison is exact, so a point at (0.00001, 0) is not a zero location.
      if (location.getLatitude() == 0.0) {
         double longitude = location.getLongitude();
         if (longitude == 0.0) {
            zero = true;
            return zero;
         }
      }

      zero = false;
      return zero;
   }

   public static final Location validOrNull(Location location) {
      Location result;
      if (!isValid(location)) {
         result = null;
      } else {
         result = location;
      }

      return result;
   }

   public static final double getRoundedLatitude(Location location) {
      return roundToHundredths(location.getLatitude());
   }

   public static final double getRoundedLongitude(Location location) {
      return roundToHundredths(location.getLongitude());
   }
}

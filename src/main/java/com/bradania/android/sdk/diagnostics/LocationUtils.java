/*
 * Gathers the SDK's location reads around SettingsStore and the platform LocationManager. Cached
 * reads pick the newest of the stored fix and every enabled provider's last known fix. Fresh reads
 * go through the helper that LocationHelperFactory creates, either by callback or by blocking on a
 * latch until a fix arrives, a failure is reported or the timeout passes. Validity checks compare
 * a fix's accuracy and age with limits the caller passes. The geocoding and JSON helpers turn a
 * fix into a country, a city or a record.
 */
package com.bradania.android.sdk.diagnostics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.location.helper.LocationHelper;
import com.bradania.android.sdk.location.helper.LocationHelperFactory;
import com.bradania.android.sdk.location.helper.LocationListener2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Location helpers of the SDK: permission and provider checks, validity checks, the last stored
 * fix, blocking and callback requests through the configured location helper, geocoding and JSON.
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    public static boolean hasLocationPermission(Context context) {
        // Either the fine or the coarse grant is enough, so true may still mean only coarse fixes
        // are allowed.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager counts as disabled, and only the GPS and network providers are
        // considered.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isFusedLocationAvailable(Context context) {
        // Only tests whether the fused provider class can be loaded from the classpath; Google
        // Play services are not contacted.
        try {
            Class.forName("com.google.android.gms.location.FusedLocationProviderClient");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the fix exists, its accuracy is within maxAccuracy meters and it is not older than
     * maxAge ms.
     */
    public static boolean isLocationValid(Location location, int maxAccuracy, long maxAge) {
        if (location == null) {
            return false;
        }
        // Age is measured against the wall clock, so a fix stamped in the future has a negative
        // age and passes. Example: maxAccuracy 100 and maxAge 300000 accept a 40 m fix taken two
        // minutes ago (age 120000) but reject one taken six minutes ago.
        long age = System.currentTimeMillis() - location.getTime();
        return location.getAccuracy() <= maxAccuracy && age <= maxAge;
    }

    /**
     * Delegates to isLocationValid with the same arguments, as does isLocationAccurate, so all
     * three give the same answer.
     */
    public static boolean isValidLocation(Location location, int maxAccuracy, long maxAge) {
        return isLocationValid(location, maxAccuracy, maxAge);
    }

    public static boolean isLocationAccurate(Location location, int maxAccuracy, long maxAge) {
        return isLocationValid(location, maxAccuracy, maxAge);
    }

    public static Location getStoredLocation(Context context) {
        // Returns the fix persisted by SettingsStore, which keeps only latitude, longitude,
        // accuracy, provider and time.
        return SettingsStore.getInstance(context).getLastLocation();
    }

    public static void saveLocation(Context context, Location location) {
        SettingsStore.getInstance(context).setLastLocation(location);
    }

    public static void saveLastLocation(Context context, Location location) {
        saveLocation(context, location);
    }

    /**
     * The freshest of the stored fix and the platform's last known fixes.
     */
    public static Location getLastKnownLocation(Context context, boolean includeStored) {
        // The stored fix starts as the candidate, so a caller without permission still gets it, or
        // null when includeStored is false.
        Location best = includeStored ? getStoredLocation(context) : null;
        if (!hasLocationPermission(context)) {
            return best;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                // getProviders(true) lists only enabled providers. A provider's fix replaces the
                // candidate only when it is strictly newer, so on equal times the earlier
                // candidate stays.
                for (String provider : lm.getProviders(true)) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                }
            }
        } catch (SecurityException e) {
            // The exception is logged and the best fix found so far is returned.
            EDebug.l(e);
        }
        return best;
    }

    public static Location getLastLocation(Context context) {
        return getLastKnownLocation(context, true);
    }

    /**
     * The last location, or when there is none, a fresh one waited for up to timeoutMs.
     */
    public static Location getLastLocation(Context context, long timeoutMs) {
        // Blocks up to timeoutMs only when no stored or last known fix exists; a cached fix is
        // returned without any age check.
        Location location = getLastLocation(context);
        return location != null ? location : requestLocation(context, timeoutMs);
    }

    /** The location the MLS fallback may use: the stored fix. */
    public static Location getMlsLocation(Context context, boolean refresh) {
        // Never requests a new fix; it returns the persisted one, which may be null or old.
        return getStoredLocation(context);
    }

    /**
     * An MLS fix is usable when it is no older than the longer of the two collection timeouts.
     */
    public static boolean isMlsLocationValid(Location location, int gpsTimeout, long wifiTimeout) {
        if (location == null) {
            return false;
        }
        // Both timeouts are treated as milliseconds, and only age is checked, not accuracy.
        // Example: gpsTimeout 30000 and wifiTimeout 45000 give maxAge 45000, so a fix 40 s old
        // passes and one 50 s old fails.
        long maxAge = Math.max(gpsTimeout, wifiTimeout);
        return System.currentTimeMillis() - location.getTime() <= maxAge;
    }

    /**
     * Requests one fix from the configured helper and blocks up to timeoutMs; null when none came.
     * Must not be called on the main thread.
     */
    public static Location requestLocation(Context context, long timeoutMs) {
        // The one-element array lets the anonymous listener hand the fix back to this thread, and
        // the latch releases the wait on either a fix or a failure.
        final Location[] result = new Location[1];
        final CountDownLatch latch = new CountDownLatch(1);
        requestOneTimeLocation(context, new LocationListener2() {
            @Override
            public void onLocation(Location location) {
                result[0] = location;
                latch.countDown();
            }

            @Override
            public void onFailed(String error) {
                // A failure releases the wait with result still null, so the caller cannot tell a
                // failure from a timeout.
                latch.countDown();
            }
        });
        try {
            // The await result is not checked: a fix arriving after the timeout is written to
            // result but never returned.
            latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up still sees the interruption; the
            // method then returns whatever has arrived, usually null.
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    public static void requestLocation(Context context, LocationListener2 listener) {
        requestOneTimeLocation(context, listener);
    }

    public static void requestOneTimeLocation(Context context, LocationListener2 listener) {
        if (!hasLocationPermission(context)) {
            // Missing permission is reported synchronously on the calling thread, before any
            // helper is created.
            listener.onFailed("Permission not granted!");
            return;
        }
        // A thread without a Looper gets one prepared here, but the loop is not started, so
        // delivery depends on how the helper dispatches its callbacks.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // A new helper is made for every request; none is reused between calls.
        LocationHelper helper = LocationHelperFactory.create(context);
        helper.requestOneTimeLocation(listener);
    }

    public static String getCountryCode(Context context, Location location) {
        Address address = getAddress(context, location);
        return address != null ? address.getCountryCode() : null;
    }

    public static String getCityName(Context context, Location location, boolean useLocale) {
        Address address = getAddress(context, location);
        return address != null ? address.getLocality() : null;
    }

    private static Address getAddress(Context context, Location location) {
        // No lookup happens without a location or when the platform has no geocoder backend; each
        // call of getCountryCode or getCityName does its own lookup.
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            // Locale.US sets the language of the returned names, and at most one result is asked
            // for. The lookup can block on network I/O.
            List<Address> list = new Geocoder(context, Locale.US).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return (list != null && !list.isEmpty()) ? list.get(0) : null;
        } catch (Exception e) {
            // Any failure, I/O or otherwise, is logged and becomes null.
            EDebug.l(e);
            return null;
        }
    }

    /**
     * The country code sent with the config request ("cc"); null without a location.
     */
    public static String getLocationParams(Context context, Location location) {
        // Geocoding failures also yield null.
        return getCountryCode(context, location);
    }

    public static JSONObject toJson(Location location) throws JSONException {
        JSONObject json = new JSONObject();
        // A null location yields an empty object rather than null, so callers can attach it
        // without a check.
        if (location == null) {
            return json;
        }
        json.put("Latitude", location.getLatitude());
        json.put("Longitude", location.getLongitude());
        json.put("Accuracy", location.getAccuracy());
        json.put("Altitude", location.getAltitude());
        json.put("Speed", location.getSpeed());
        json.put("Provider", location.getProvider());
        json.put("Time", location.getTime());
        return json;
    }

    public static String toLogString(Location location) {
        if (location == null) {
            return "null";
        }
        // Age is computed when the string is made, so the same fix logs a larger age later.
        return location.getProvider() + " " + location.getLatitude() + "," + location.getLongitude()
                + " acc=" + location.getAccuracy() + " age=" + (System.currentTimeMillis() - location.getTime()) + "ms";
    }
}

/*
 * Obtains locations from the platform LocationManager using both the GPS and network providers and
 * reports them to a listener. A request starts a background thread that reuses lastLocation if it
 * is still fresh and accurate, then registers locationListener for updates delivered on the main
 * thread. Fixes that pass isFreshAccurate, with fixed 200 m and 30 s limits, go through
 * notifyNewLocation, which records lastLocation and forwards it to periodicCallback; nothing is
 * persisted. stopLocationUpdates clears the listeners, sets stopped and removes the registration,
 * and one-time requests are periodic requests that stop after the first result or failure.
 */
package com.bradania.android.sdk.location.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradania.android.sdk.Public.EDebug;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("MissingPermission")
public class OldLocationManagerHelper implements LocationHelper {

    private LocationListener2 oneTimeCallback = null;
    private LocationListener2 periodicCallback = null;
    private boolean stopped = false;
    private LocationManager locationManager;

    private int minAccuracy; // in meters
    private long minAge; // in milliseconds

    private Context context;
    /**
     * Starts null and is only set by notifyNewLocation, so the first request on an instance always
     * waits for a provider.
     */
    private Location lastLocation;

    /**
     * True only when accuracy is strictly below minAccuracy and the fix is younger than minAge;
     * with 200 m and 30000 ms, a fix of 150 m taken 10 s ago passes, while one of exactly 200 m,
     * or exactly 30 s old, fails.
     */
    public static boolean isFreshAccurate(Location l, int minAccuracy, long minAge) {
        if (l == null) return false;

        // The elapsed-realtime clock is used when the fix carries it, since it does not jump with
        // wall-clock changes; otherwise the difference from the fix's wall-clock time is used.
        // Nanoseconds become milliseconds by truncation.
        long fix_age = l.getElapsedRealtimeNanos() != 0 ? TimeUnit.MILLISECONDS.convert(SystemClock.elapsedRealtimeNanos() - l.getElapsedRealtimeNanos(), TimeUnit.NANOSECONDS) : System.currentTimeMillis() - l.getTime();
        return l.getAccuracy() < minAccuracy && fix_age < minAge;
    }

    public OldLocationManagerHelper(Context context) {
        this.context = context.getApplicationContext();
        // Unlike in the fused helper, these limits are fixed here rather than read from settings.
        this.minAccuracy = 200;
        this.minAge = 30 * 1000;
    }

    @Override
    public void requestPeriodicLocation(final long interval, final LocationListener2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EDebug.l("SCOldLocationManagerHelper::requestPeriodicLocation()");
                    // The listener and the flag are assigned on the worker thread, not at the
                    // moment requestPeriodicLocation is called.
                    periodicCallback = callback;

                    stopped = false;

                    // A stale previous fix is discarded rather than kept, so it cannot be reported
                    // later.
                    if (isFreshAccurate(lastLocation, minAccuracy, minAge)) {
                        notifyNewLocation(lastLocation);
                    } else {
                        lastLocation = null;
                    }

                    // Registers even when a cached fix was just delivered; if that fix ended a
                    // one-time request, stopped is already true, and the first update removes the
                    // registration.
                    startLocationManagerUpdates(context, interval);
                } catch (Throwable t) {
                    EDebug.l(t);
                }
            }
        }).start();
    }

    @Override
    public void stopLocationUpdates() {
        EDebug.l("SCOldLocationManagerHelper:stopLocationUpdates()");

        oneTimeCallback = null;
        periodicCallback = null;
        stopped = true;

        // Null until startLocationManagerUpdates has run.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void requestOneTimeLocation(final LocationListener2 callback) {
        EDebug.l("SCOldLocationManagerHelper:requestOneTimeLocation()");

        oneTimeCallback = callback;

        // A 2-second periodic request whose wrapper forwards the first location or failure to the
        // caller and then stops.
        requestPeriodicLocation(2000L, new LocationListener2() {
            @Override
            public void onNewLocation(@Nullable Location location) {
                EDebug.l("SCOldLocationManagerHelper:requestOneTimeLocation():onNewLocation");

                if (oneTimeCallback != null) {
                    oneTimeCallback.onNewLocation(location);
                }

                stopLocationUpdates();
            }

            @Override
            public void onFailed(String error) {
                EDebug.l("SCOldLocationManagerHelper:requestOneTimeLocation():onFailed: " + error);

                if (oneTimeCallback != null) {
                    oneTimeCallback.onFailed(error);
                }

                stopLocationUpdates();
            }
        });
    }

    /**
     * SUBSCRIBE ON OLD LOCATION MANAGER
     */
    private void startLocationManagerUpdates(Context context, long interval) {
        EDebug.l("SCOldLocationManagerHelper::requestLocationManagerLocation()");

        locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Both providers are registered below if either one is enabled, and both feed the same
        // listener.
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        EDebug.l("SCOldLocationManagerHelper:: isGPSEnabled -> " + isGPSEnabled + " | isNetworkEnabled -> " + isNetworkEnabled);

        try {
            if (isGPSEnabled || isNetworkEnabled) {

                // API 30 and newer use the executor overload and older versions use the looper
                // overload; in both, callbacks run on the main thread and the minimum distance is
                // 0, so only the interval limits updates.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            interval,
                            0,
                            context.getMainExecutor(),
                            locationListener);
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            interval,
                            0,
                            context.getMainExecutor(),
                            locationListener);
                } else {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            interval,
                            0,
                            locationListener, Looper.getMainLooper()
                    );
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            interval,
                            0,
                            locationListener, Looper.getMainLooper()
                    );
                }
            } else {
                // Having both providers disabled is reported through the same failure path as a
                // registration error.
                throw new Exception("Disabled GPS and/or Network provides");
            }
        } catch (Exception e) {
            EDebug.l(e);
            // For a one-time request the wrapper forwards the failure and then clears
            // oneTimeCallback, so the second check below finds null.
            if (periodicCallback != null) {
                periodicCallback.onFailed("FATAL ERROR: " + e.getMessage());
            }
            if (oneTimeCallback != null) {
                oneTimeCallback.onFailed("FATAL ERROR: " + e.getMessage());
            }
            stopLocationUpdates();
        }
    }

    /**
     * CALLBACKS & HANDLERS
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(@NonNull Location location) {
            // Updates that arrive after a stop remove the registration again and are dropped.
            if (stopped) {
                EDebug.l("SCOldLocationManagerHelper::onLocationChanged::onLocationResult(): STOP!");
                stopLocationUpdates();
                return;
            }

            // A fix that fails the check is dropped silently; the listener is only called for
            // fresh, accurate fixes.
            if (isFreshAccurate(location, minAccuracy, minAge)) {
                notifyNewLocation(location);

                EDebug.l("SCOldLocationManagerHelper::locationCallback::onLocationResult(): %f %f acc = %f",
                        lastLocation.getLatitude(),
                        lastLocation.getLongitude(),
                        lastLocation.getAccuracy());
            }
        }
    };

    @Override
    public String getName() {
        return "SC_OLD_LOCATION_MANAGER";
    }

    /**
     * LOCATION NOTIFICATIONS
     */
    private synchronized void notifyNewLocation(Location location) {
        EDebug.l("==== NEW LOCATION! ====");
        EDebug.l("Location -> " + location);

        // Kept so a later request on this instance can reuse the fix while it is still fresh.
        lastLocation = location;

        // The listener runs inside this synchronized method, so concurrent fixes reach it one at a
        // time.
        if (periodicCallback != null) {
            periodicCallback.onNewLocation(location);
        }
    }
}

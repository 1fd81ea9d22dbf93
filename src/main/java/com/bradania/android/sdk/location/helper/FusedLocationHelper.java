/*
 * Obtains device locations through the Google Play services fused provider and reports them to a
 * listener. A request first runs on a background thread that checks permission and the
 * use-location setting. It then reuses a stored or provider-cached fix if that fix passes the
 * accuracy and age limits. After that it checks the device location settings and subscribes to
 * periodic updates delivered on a dedicated HandlerThread. Every accepted fix goes through
 * notifyNewLocation, which persists it, updates lastLocation and forwards it to periodicCallback,
 * while the volatile stopped flag and stopLocationUpdates end both the pending lookup and the
 * subscription.
 */
package com.bradania.android.sdk.location.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.HandlerThread;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.diagnostics.SettingsStore;

import java.util.List;

public class FusedLocationHelper implements LocationHelper {

    /**
     * Set only by requestOneTimeLocation; the wrapper listener forwards to it, and
     * stopLocationUpdates clears it.
     */
    private LocationListener2 oneTimeCallback = null;
    /**
     * Receives every accepted location and every failure; for a one-time request it holds the
     * internal wrapper listener.
     */
    private LocationListener2 periodicCallback = null;
    /**
     * Looper thread on which fused updates are delivered; a new one is created per subscription
     * and quit on stop.
     */
    private HandlerThread handlerThread;
    private FusedLocationProviderClient fusedClient;
    /**
     * Volatile because it is written by the caller's thread and read by the request thread and by
     * the update callback.
     */
    private volatile boolean stopped = false;

    /**
     * Both limits are passed to LocationUtils.isLocationValid for every candidate fix, whether
     * stored, cached by the provider or live.
     */
    private int minAccuracy; // in meters
    private long minAge; // in milliseconds

    private Context context;
    private Location lastLocation;

    public FusedLocationHelper(Context context) {
        // Limits are read once here, so later changes in SettingsStore do not reach this instance.
        this.minAccuracy = SettingsStore.getInstance(context.getApplicationContext()).getMinAccuracy();
        this.minAge = SettingsStore.getInstance(context.getApplicationContext()).getMaxLocationAge();
        EDebug.l("SCLocationHelper::MIN_ACCURACY = " + minAccuracy);
        this.context = context.getApplicationContext();
        // Seeds lastLocation with the persisted fix only if it already passes the limits, so a
        // later request can report it without waiting for the provider.
        lastLocation = getValidLastLocation(this.context);
    }

    /**
     * Returns immediately; all checks, the cached-fix lookup and the subscription run on a new
     * thread, and results arrive only through the callback.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void requestPeriodicLocation(final long interval, final LocationListener2 callback) {

        periodicCallback = callback;
        // Cleared here so that a stop from an earlier request does not cancel this one.
        stopped = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EDebug.l("SCLocationHelper::requestPeriodicLocation()");

                    // A missing permission or a disabled use-location setting is reported through
                    // onFailed, and no subscription is made.
                    if (!LocationUtils.hasLocationPermission(context)) {
                        EDebug.l("SCLocationHelper::requestPeriodicLocation: Permission not granted!");
                        if (periodicCallback != null) {
                            periodicCallback.onFailed("Permission not granted!");
                        }

                        return;
                    }

                    if (!SettingsStore.getInstance(context).isUseLocation()) {
                        EDebug.l("SCSCLocationHelper::requestPeriodicLocation: SettingsUseLocation == false!");
                        if (periodicCallback != null) {
                            periodicCallback.onFailed("SettingsUseLocation == false");
                        }
                        return;
                    }

                    // Reloads the persisted fix when the constructor or an earlier request left
                    // none.
                    if (lastLocation == null) {
                        lastLocation = getValidLastLocation(context);
                    }

                    // check availability of lastLocation
                    if (!LocationUtils.isLocationValid(lastLocation, minAccuracy, minAge)) {
                        // A fix may have aged past minAge since it was stored, so it is dropped
                        // and the provider is asked instead.
                        lastLocation = null;
                    }

                    if (lastLocation == null) {
                        FusedLocationProviderClient fusedClient = LocationServices.getFusedLocationProviderClient(context);

                        // The provider's cached last fix; the task is polled rather than given a
                        // listener so this thread can use the result directly.
                        Task<Location> fusedLastLocation = fusedClient.getLastLocation();

                        // Polls once a second and breaks when count reaches 4, so the wait lasts
                        // at most about four seconds before continuing with whatever state the
                        // task has.
                        int maxTry = 3;
                        int count = 0;
                        while (!fusedLastLocation.isComplete()) {
                            EDebug.l("SCLocationHelper::requestPeriodicLocation(): task is working...");
                            CommonUtils.sleep(1000L);

                            if (++count > maxTry)
                                break;
                        }

                        EDebug.l("SCLocationHelper::requestPeriodicLocation():getLastLocation()");

                        // An incomplete or failed task leaves lastLocation null, and the request
                        // moves on to live updates.
                        if (fusedLastLocation.isSuccessful()) {
                            Location tempLocation = fusedLastLocation.getResult();
                            if (LocationUtils.isLocationValid(tempLocation, minAccuracy, minAge)) {
                                EDebug.l("SCLocationHelper::requestPeriodicLocation():getLastLocation(): valid fusedLastLocation");
                                lastLocation = tempLocation;
                            }
                        }
                    }

                    // last check
                    if (LocationUtils.isLocationValid(lastLocation, minAccuracy, minAge)) {
                        // A valid cached fix is delivered at once, which also completes a one-time
                        // request before any subscription.
                        notifyNewLocation(lastLocation);
                    }

                    // A one-time request that was just answered has already called
                    // stopLocationUpdates, so this return avoids subscribing after the stop.
                    if (stopped) {
                        return;
                    }

                    startFusedUpdates(context, interval);
                } catch (Throwable t) {
                    // Any error on this thread is only logged; the callback is not told.
                    EDebug.l(t);
                }
            }
        }).start();
    }

    @Override
    public void stopLocationUpdates() {
        EDebug.l("SCLocationHelper:stopLocationUpdates()");

        // Listeners are cleared before the flag is set, so later callbacks reach no one.
        oneTimeCallback = null;
        periodicCallback = null;
        stopped = true;

        // Quitting the looper thread stops delivery even while the removal below is still pending.
        if (handlerThread != null) {
            handlerThread.quit();
        }

        // Only set once startFusedUpdates has subscribed; before that there is nothing to remove.
        if (fusedClient != null) {
            fusedClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void requestOneTimeLocation(final LocationListener2 callback) {
        EDebug.l("SCLocationHelper:requestOneTimeLocation()");

        // Stored in a field so the wrapper below finds null, and drops the result, once
        // stopLocationUpdates has cleared it.
        oneTimeCallback = callback;

        // A 2-second periodic request whose wrapper forwards the first location or failure and
        // then stops everything, which turns it into a single answer.
        requestPeriodicLocation(2000L, new LocationListener2() {
            @Override
            public void onNewLocation(@Nullable Location location) {
                EDebug.l("SCLocationHelper:requestOneTimeLocation():onNewLocation");

                if (oneTimeCallback != null) {
                    oneTimeCallback.onNewLocation(location);
                }

                stopLocationUpdates();
            }

            @Override
            public void onFailed(String error) {
                EDebug.l("SCLocationHelper:requestOneTimeLocation():onFailed: " + error);

                if (oneTimeCallback != null) {
                    oneTimeCallback.onFailed(error);
                }

                stopLocationUpdates();
            }
        });
    }

    /**
     * Returns the fix persisted by notifyNewLocation, or null if there is none or it fails the
     * accuracy or age limits.
     */
    private Location getValidLastLocation(Context context) {
        Location location = SettingsStore.getInstance(context).getLastLocation();
        if (!LocationUtils.isLocationValid(location, minAccuracy, minAge)) {
            return null;
        }

        return location;
    }

    /**
     * SUBSCRIBE ON FUSED LOCATION
     */
    @SuppressWarnings("MissingPermission")
    private void startFusedUpdates(Context context, long intervalInMs) {
        // Power-save mode lowers the subscription to balanced accuracy; otherwise high accuracy is
        // requested.
        int priority = CommonUtils.isPowerSaveMode(context) ?
                LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY :
                LocationRequest.PRIORITY_HIGH_ACCURACY;

        EDebug.l("SCLocationHelper::startWithFusedLocationMethod: priority -> " +
                (priority == LocationRequest.PRIORITY_HIGH_ACCURACY ?
                        "PRIORITY_HIGH_ACCURACY" :
                        "PRIORITY_BALANCED_POWER_ACCURACY"));

        LocationRequest locationRequest = new LocationRequest();
        // Interval and fastest interval are equal, so updates are not accepted faster than the
        // requested interval.
        locationRequest.setInterval(intervalInMs)
                .setFastestInterval(intervalInMs)
                .setPriority(priority);

        // check for settings
        LocationRequest settingsCheckRequest = new LocationRequest();
        // The settings check always uses balanced accuracy, whatever priority was chosen above for
        // the real request.
        settingsCheckRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(settingsCheckRequest);

        Task<LocationSettingsResponse> locationSettingsRequestTask =
                LocationServices.getSettingsClient(context).checkLocationSettings(builder.build());

        // Blocks this background thread for up to about six seconds, because the loop breaks only
        // once count exceeds 5.
        int maxTry = 5;
        int count = 0;
        while (!locationSettingsRequestTask.isComplete()) {
            EDebug.l("SCLocationHelper::startWithFusedLocationMethod(): LocationSettings task is working...");
            CommonUtils.sleep(1000L);

            if (++count > maxTry)
                break;
        }

        try {
            // A timed-out check is not treated as a failure; updates are still requested below.
            if (locationSettingsRequestTask.isComplete()) {
                // Throws ApiException when the settings are not satisfied, which moves control to
                // the status-code switch.
                LocationSettingsResponse response =
                        locationSettingsRequestTask.getResult(ApiException.class);
                EDebug.l("SCLocationHelper::startWithFusedLocationMethod(): All location settings are satisfied.");
            } else {
                EDebug.l("@ SCLocationHelper::startWithFusedLocationMethod(): Task not complete. " +
                        "Can't get device settings but let's try to get location...");
            }

            try {
                // A looper thread is needed to deliver the callbacks, because the plain request
                // thread has no looper of its own.
                handlerThread = new HandlerThread("SDK_location_helper_request_thread");
                handlerThread.start();
                fusedClient = LocationServices.getFusedLocationProviderClient(context);
                fusedClient.requestLocationUpdates(
                        locationRequest,
                        locationCallback,
                        handlerThread.getLooper()
                );
            } catch (Throwable t) {
                // A failure to subscribe is only logged, and the listener is not told.
                EDebug.l(new Exception(t));
            }
        } catch (ApiException exception) {
            // Status codes other than these two produce no callback, but every ApiException ends
            // with stopLocationUpdates.
            switch (exception.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    EDebug.l("@ SCLocationHelper::startWithFusedLocationMethod(): Location settings are not satisfied. But could be fixed");
                    if (periodicCallback != null) {
                        periodicCallback.onFailed("Location settings are not satisfied. But could be fixed");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    EDebug.l("@ SCLocationHelper::startWithFusedLocationMethod(): Location settings are not satisfied. " +
                            "We have no way to fix this");
                    if (periodicCallback != null) {
                        periodicCallback.onFailed("Location settings are not satisfied. " +
                                "We have no way to fix this");
                    }
                    break;
            }

            stopLocationUpdates();
        } catch (Exception e) {
            // Any other exception, including a task failure that is not an ApiException, is
            // reported as a fatal error and stops updates.
            EDebug.l(e);
            if (periodicCallback != null) {
                periodicCallback.onFailed("FATAL ERROR: " + e.getMessage());
            }
            stopLocationUpdates();
        }
    }

    /**
     * CALLBACKS & HANDLERS
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // An update arriving after a stop triggers another removal, which covers a stop that
            // happened before the subscription was registered.
            if (stopped) {
                EDebug.l("SCLocationHelper::locationCallback::onLocationResult(): STOP!");
                stopLocationUpdates();
                return;
            }

            List<Location> locations = locationResult.getLocations();
            if (locations.isEmpty()) {
                return;
            }

            // Each location in a batch is checked on its own, so one batch can notify the listener
            // several times, once per valid fix, in order.
            for (Location l : locations) {
                if (LocationUtils.isLocationValid(l, minAccuracy, minAge)) {
                    notifyNewLocation(l);

                    // notifyNewLocation has just set lastLocation to l, so this logs the fix that
                    // was delivered.
                    EDebug.l("SCLocationHelper::locationCallback::onLocationResult(): %f %f acc = %f",
                            lastLocation.getLatitude(),
                            lastLocation.getLongitude(),
                            lastLocation.getAccuracy());
                }
            }
        }
    };

    @Override
    public String getName() {
        return "SC_MAIN";
    }

    /**
     * LOCATION NOTIFICATIONS
     */
    private synchronized void notifyNewLocation(Location location) {
        // Persists the fix so a new instance can seed lastLocation from it through
        // getValidLastLocation.
        SettingsStore.getInstance(context).setLastLocation(location);

        EDebug.l("==== NEW LOCATION! ====");
        EDebug.l("Location -> " + location);

        // Saving runs on its own thread so this synchronized method does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationUtils.saveLocation(context, location);
            }
        }).start();

        lastLocation = location;

        // The listener runs inside this synchronized method, so a second fix waits until the
        // listener returns.
        if (periodicCallback != null) {
            periodicCallback.onNewLocation(location);
        }
    }
}

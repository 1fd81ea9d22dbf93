/*
 * Delivers location fixes to one subscriber without asking for fresh positioning. A request uses
 * the fused provider at no-power priority when it is available, otherwise the platform passive
 * provider. Without permission or location service, it uses the last known location instead. Both
 * update callbacks filter fixes by the accuracy and age limits read at construction and pass them
 * to notifySubscriber. That method checks them again, drops any fix within 5 seconds of the
 * previous delivery, stores the fix in the background and calls the subscriber. The subscriber
 * field is shared and replaced by each request.
 */
package com.bradania.android.sdk.location.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.diagnostics.SettingsStore;

import java.util.List;

public class PassiveLocationHelper implements LocationHelper {

    Context context;
    Location lastLocation = null;
    HandlerThread locationThread;
    FusedLocationProviderClient fusedClient;
    LocationManager locationManager = null;
    LocationListener2 subscriber = null;

    /**
     * Time of the last delivery, shared by every request on this instance. It starts at 0, so the
     * first valid fix always passes the 5 second gate.
     */
    long lastNotifyTime = 0;

    int retryLimit = 5;

    private int validAccuracy;
    private long validAge;

    /**
     * The accuracy and age limits are read only here, so later SettingsStore changes do not affect
     * an existing helper.
     */
    public PassiveLocationHelper(Context context){

        // keep reference to application context
        this.context = context.getApplicationContext();

        // setup valid location accuracy
        this.validAccuracy = SettingsStore.getInstance(context.getApplicationContext()).getValidLocationAccuracy();

        // setup valid location age
        this.validAge = SettingsStore.getInstance(context.getApplicationContext()).getValidLocationAge();
    }


    /**
     * Fused updates arrive on the looper of locationThread.
     */
    private LocationCallback fusedCallback = new LocationCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onLocationResult(LocationResult locationResult) {

            EDebug.l("PassiveLocationHelper::fusedLocationCallback::onLocationResult()");

            List<Location> locationList = locationResult.getLocations();
            if(locationList.isEmpty())
                return; // not delivered

            // Every valid fix in the batch is passed on, but the 5 second gate in
            // notifySubscriber lets at most the first one through.
            for (Location l: locationList) {

                if (LocationUtils.isValidLocation(l,
                        validAccuracy,
                        validAge)){

                    notifySubscriber(l);
                }
            }
        }
    };

    /**
     * The passive-provider listener is held in a field so stopLocationUpdates can unregister the
     * same instance.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            if (location == null){
                EDebug.l( "! PassiveLocationHelper::useLocationManager: Location == NULL");
                return;
            }

            if (LocationUtils.isValidLocation(location,
                    validAccuracy,
                    validAge)) {
                notifySubscriber(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };



    /*
    Asyncronous LocationHelper API
     */
    @Override
    public void requestOneTimeLocation(final LocationListener2 listener) {

        // The one-shot request is a periodic request at 1000 ms. Its wrapper forwards the first
        // result or error and then calls stopLocationUpdates, which removes every registration on
        // this helper, including one from an earlier periodic request.
        this.requestPeriodicLocation(1000, new LocationListener2() {

            @Override
            public void onLocationReceived(Location loc) {
                listener.onLocationReceived(loc);
                stopLocationUpdates();
            }

            @Override
            public void onError(String msg) {
                listener.onError(msg);
                stopLocationUpdates();
            }
        });
    }


    @SuppressLint("MissingPermission")
    @Override
    public void requestPeriodicLocation(final long updateIntervalMillis, final LocationListener2 listener) {

        // Setup runs on a new thread, so this method returns before anything is registered.
        new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {

                EDebug.l("PassiveLocationHelper::startLocationUpdates()");

                // setup subscriber
                subscriber = listener;

                // without permission or location service, fall back to the last known location
                if (!LocationUtils.hasLocationPermission(context) || !LocationUtils.isLocationEnabled(context)) {
                    EDebug.l( "PassiveLocationHelper::startLocationUpdates: Permission not granted or disabled location service!");

                    // If the last known location is valid but a fix was delivered less than 5
                    // seconds ago, notifySubscriber drops it, and neither listener callback fires.
                    Location last = LocationUtils.getLastKnownLocation(context, false);
                    if (LocationUtils.isValidLocation(last, validAccuracy, validAge)) {
                        notifySubscriber(last);
                    } else {
                        subscriber.onError("Permission not granted or disabled location service");
                    }

                    return;
                }

                // Get fused location if available
                if (LocationUtils.isFusedLocationAvailable(context)) {
                    requestFusedUpdates(updateIntervalMillis);
                } else {
                    requestPassiveUpdates(updateIntervalMillis);
                }
            }
        }).start();

    }

    @Override
    public String getName(){
        return "SC_PASSIVE";
    }

    @Override
    public void stopLocationUpdates() {

        EDebug.l("PassiveLocationHelper:stopLocationUpdates()");

        // Each registration is removed only if its field was set, and each field stays null until
        // its request path has run.
        if (fusedClient != null) fusedClient.removeLocationUpdates(fusedCallback);

        if (locationManager != null && locationListener != null) locationManager.removeUpdates(locationListener);

        if (locationThread != null) locationThread.quit();
    }


    /*
    Private API
     */

    @SuppressLint("MissingPermission")
    private void requestFusedUpdates(final long updateIntervalMillis) {

        // A dedicated HandlerThread supplies the looper that runs fusedCallback;
        // stopLocationUpdates quits it.
        locationThread = new HandlerThread("SDK_passive_location_helper_request");
        locationThread.start();

        fusedClient = LocationServices.getFusedLocationProviderClient(this.context);

        // The interval and the fastest interval are both the requested period. PRIORITY_NO_POWER
        // makes this request receive only fixes that other clients cause.
        LocationRequest locRequest = new LocationRequest();
        locRequest
                .setInterval(updateIntervalMillis)
                .setFastestInterval(updateIntervalMillis)
                .setPriority(LocationRequest.PRIORITY_NO_POWER);

        // Busy-waits until the thread reports itself alive before its looper is passed to the
        // fused client.
        while(true) {
            if (locationThread.isAlive())
                break;
        }

        fusedClient.requestLocationUpdates(locRequest, fusedCallback, locationThread.getLooper());
    }

    @SuppressLint("MissingPermission")
    private void requestPassiveUpdates(final long updateIntervalMillis) {

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Registers the passive provider with the requested interval and a minimum distance of 5
        // metres, delivering to locationListener.
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, updateIntervalMillis, 5, locationListener);
    }


    private void notifySubscriber(Location location){

        EDebug.l("====================================================");
        EDebug.l("PassiveLocationHelper::notifySubscriber(): " + LocationUtils.toLogString(location));
        EDebug.l("====================================================");

        if (subscriber == null) {
            EDebug.l("@ subscriber == null");
            return;
        }

        if (!LocationUtils.isValidLocation(location, validAccuracy, validAge)) {
            EDebug.l( "! PassiveLocationHelper::notifySubscriber:: Location is NOT valid");
            return;
        }

        // prevent spam location
        if ((System.currentTimeMillis() - lastNotifyTime) < 5000) {
            EDebug.l( "! PassiveLocationHelper::notifySubscriber:: PREVENT SPAM LOCATION");
            return;
        }
        // lastNotifyTime changes only after the gate passes. After a delivery at T, a fix at
        // T+3000 ms is dropped and one at T+5000 ms goes through, because only differences below
        // 5000 are rejected.
        lastNotifyTime = System.currentTimeMillis();

        // The fix is saved on its own thread so storage does not delay the subscriber callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationUtils.saveLastLocation(context, location);
            }
        }).start();

        // lastLocation keeps a copy made with the Location copy constructor, while the subscriber
        // receives the original object.
        lastLocation = new Location(location);
        subscriber.onLocationReceived(location);
    }

}

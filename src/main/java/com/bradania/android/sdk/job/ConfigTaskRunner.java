/*
 * Keeps two circular geofences registered with Google Play services: a small "MainArea" fence
 * whose center is snapped to a 100 m grid, and a 100 km "BigArea" fence. startGeofencing, or
 * addGeofence called with null, first asks for a one-time location; addGeofence with a location
 * and startBigGeofence register at once. Each public entry point creates the geofencing client
 * before any register method runs, because those methods read that field. A successful
 * registration writes the fence center to SettingsStore as Gson JSON, and later calls read those
 * values back: the big fence is added only while no big-area JSON exists, and the first saved main
 * area becomes the grid origin. Transitions of both fences go to GeofenceBroadcastReceiver through
 * one cached PendingIntent.
 */
package com.bradania.android.sdk.job;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.bradania.android.sdk.BroadcastReceivers.GeofenceBroadcastReceiver;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.cell.SimpleLocation;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.diagnostics.SettingsStore;
import com.bradania.android.sdk.location.helper.LocationListener2;

public class ConfigTaskRunner {

    private void onLocationSaved(SettingsStore settings, SimpleLocation simpleLocation) {

    }

    /**
     * Set by each public entry point; the register methods use it directly, so they fail if it is
     * still null.
     */
    GeofencingClient geofencingClient;
    Context context;
    Gson gson;
    /**
     * Built lazily by getPendingIntent and reused for both fences, so every registration targets
     * the same broadcast.
     */
    PendingIntent pendingIntent = null;
    /**
     * Half the diagonal of a 100 m square (50 × √2 ≈ 70.7 m), so a fence centred on a snapped grid
     * point reaches the corners of its 100 m cell.
     */
    public final static float mainAreaRadius = (float) (50.0f * Math.sqrt(2.0f));

    /**
     * Asks LocationUtils for a single fix; the callback registers the main fence and adds the big
     * fence only when none is stored yet. A null fix or an error is only logged, so nothing is
     * registered in either case.
     */
    private void requestLocationAndRegister() {
        LocationUtils.requestOneTimeLocation(context, new LocationListener2() {
            @Override
            public void onLocation(Location location) {
                if(location != null) {
                    callRegisterMainGeofence(ConfigTaskRunner.this, location);
                    Location bigAreaLocation = getBigAreaLocation();
                    if(bigAreaLocation == null) {
                        EDebug.l("GeofenceHelper::requestLocationAndRegisterGeofence: register BIG geofence");
                        callRegisterBigGeofence(ConfigTaskRunner.this, location);
                    }
                } else {
                    EDebug.l("@ GeofenceHelper::onLocationUpdateListener: location == null");
                }
            }

            @Override
            public void onError(String errorMsg) {
                EDebug.l("@ GeofenceHelper::requestOneTimeLocation:onFailed: " + errorMsg);
            }
        });
    }

    /**
     * Snaps the center when a main-area origin is stored, then adds the fence. The request id is
     * always "MainArea", so a new registration replaces the previous main fence. Any exception is
     * logged and swallowed.
     */
    private void registerMainGeofence(Location location) {
        try {
            String originJson = SettingsStore.getInstance(context).getMainAreaOriginJson();

            // With no origin stored yet, the raw location is registered, and on success
            // saveMainArea makes it the origin.
            if(originJson != null) {
                // Snap the location onto a 100 m grid anchored at the stored main-area origin.
                Location storedLocation = gson.fromJson(originJson, SimpleLocation.class).toLocation();

                long[] result = ConfigJobHelper.getOffsetMeters(storedLocation.getLatitude(), storedLocation.getLongitude(), location.getLatitude(), location.getLongitude());

                // Signs are recorded first because the rounding below works on magnitudes.
                boolean eastW = result[0] < 0;
                boolean northS = result[1] < 0;

                // Adding 50 to the magnitude before integer division by 100 rounds each offset to
                // the nearest 100 m, halves away from zero, and restoring the sign keeps this
                // symmetric. Example: -130 becomes 130, then 180, then -180, and -180 / 100
                // truncates to -1 chunk, i.e. -100 m; an offset of 40 becomes 90 and then 0
                // chunks.
                result[0] = Math.abs(result[0]);
                result[1] = Math.abs(result[1]);
                long areaSizeXMeters = 50;
                long areaSizeYMeters = 50;
                result[0] += areaSizeXMeters;
                result[1] += areaSizeYMeters;

                if(eastW) result[0] = -result[0];
                if(northS) result[1] = -result[1];

                int chunkX = 100;
                int chunkY = 100;

                int offsetChunksX = (int) (result[0] / chunkX);
                int offsetChunksY = (int) (result[1] / chunkY);

                double[] coord = ConfigJobHelper.offsetLatLon(storedLocation.getLatitude(), storedLocation.getLongitude(), offsetChunksX * chunkX, offsetChunksY * chunkY);

                // The snapped coordinates overwrite the caller's Location object, which is then
                // both registered and, on success, saved.
                location.setLatitude(coord[0]);
                location.setLongitude(coord[1]);
            }

            Geofence geofence = buildGeofence(location, mainAreaRadius, "MainArea");
            GeofencingRequest geofencingRequest = buildGeofencingRequest(geofence);

            geofencingClient
                    .addGeofences(geofencingRequest, getPendingIntent())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        public void onSuccess(Void aVoid) {
                            EDebug.l("GeofenceHelper::registerGeofence::onSuccess");
                            // Only a successful registration updates the stored main area; on
                            // failure the store keeps its previous values.
                            callSaveMainArea(ConfigTaskRunner.this, location);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            EDebug.l("@ GeofenceHelper::registerGeofence::onFailure");
                            EDebug.l(e);
                        }
                    });

        } catch (Exception ex) {
            EDebug.l(ex);
        }
    }

    /**
     * Registers only the big fence at a known location, without checking for a stored big area.
     */
    public void startBigGeofence(Location location) {
        geofencingClient = LocationServices.getGeofencingClient(context);

        registerBigGeofence(location);
    }

    private void registerBigGeofence(Location location) {
        // The 100000 m radius matches the threshold in isInsideBigArea; the fixed id "BigArea"
        // makes a re-registration replace the old fence.
        Geofence geofence = buildGeofence(location, 100000.0f, "BigArea");
        GeofencingRequest geofencingRequest = buildGeofencingRequest(geofence);

        geofencingClient
                .addGeofences(geofencingRequest, getPendingIntent())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    public void onSuccess(Void aVoid) {
                        EDebug.l("GeofenceHelper::registerBigGeofence::onSuccess");
                        // Storing the center makes getBigAreaLocation non-null, which stops later
                        // calls from adding the big fence again.
                        callSaveCurrentLocation(ConfigTaskRunner.this, location);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        EDebug.l("@ GeofenceHelper::registerBigGeofence::onFailure");
                        EDebug.l(e);
                    }
                });
    }

    /**
     * These static forwarders let the anonymous listener classes reach the private instance
     * methods through an explicit receiver.
     */
    public static void callRegisterBigGeofence(ConfigTaskRunner configJobHelper, Location location) {
        configJobHelper.registerBigGeofence(location);
    }

    public static void callSaveCurrentLocation(ConfigTaskRunner configJobHelper, Location location) {
        configJobHelper.saveCurrentLocation(location);
    }

    public static void callSaveMainArea(ConfigTaskRunner configJobHelper, Location location) {
        configJobHelper.saveMainArea(location);
    }

    public static void callRegisterMainGeofence(ConfigTaskRunner configJobHelper, Location location) {
        configJobHelper.registerMainGeofence(location);
    }

    public void startGeofencing()  {
        geofencingClient = LocationServices.getGeofencingClient(context);

        requestLocationAndRegister();
    }

    /**
     * Returns null when no big area has been saved, which callers use as the signal to register
     * the big fence.
     */
    public Location getBigAreaLocation() {
        String bigAreaJson = SettingsStore.getInstance(context).getBigAreaJson();
        if (bigAreaJson == null) {
            EDebug.l("GeofenceHelper::setBigTestAreaLocationsJson == NULL");
            return null;
        }

        SimpleLocation loc = gson.fromJson(bigAreaJson, SimpleLocation.class);
        return loc.toLocation();
    }

    /**
     * A null location falls back to a one-time location request. Otherwise the big fence is added
     * only if none is stored, then the main fence; both registrations complete asynchronously, so
     * their success callbacks may run in either order.
     */
    public void addGeofence(Location location) {
        if(location == null) {
            startGeofencing();
            return;
        }

        geofencingClient = LocationServices.getGeofencingClient(context);

        Location bigAreaLocation = getBigAreaLocation();
        if(bigAreaLocation == null) {
            EDebug.l("GeofenceHelper::addGeofence: register BIG geofence");
            registerBigGeofence(location);
        }

        registerMainGeofence(location);
    }

    private GeofencingRequest buildGeofencingRequest(Geofence geofence) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofence(geofence);
        return builder.build();
    }

    /**
     * Responsiveness of 5000 ms lets alerts arrive up to 5 s late; the loitering delay of 3 * 60 *
     * 1000 = 180000 ms fires DWELL after three minutes inside. The fence never expires, so it
     * stays until replaced or removed.
     */
    private Geofence buildGeofence(Location location, float radius, final String REQ_ID) {

        return new Geofence.Builder()
                .setRequestId(REQ_ID)
                .setCircularRegion(
                        location.getLatitude(),
                        location.getLongitude(),
                        radius
                )
                .setNotificationResponsiveness(5000)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                .setLoiteringDelay(3 * 60 * 1000)
                .build();
    }

    /**
     * Uses the same 100000 m radius as the big fence and returns false when no center is stored or
     * location is null. The comparison is strict: a point 99 km away returns true, one exactly 100
     * km away returns false.
     */
    public boolean isInsideBigArea(Context context, Location location) {
        String bigAreaJson = SettingsStore.getInstance(context).getBigAreaJson();
        if(bigAreaJson == null)
            return false;

        if(location == null)
            return false;

        if(context == null)
            return false;

        SimpleLocation loc = new Gson().fromJson(bigAreaJson, SimpleLocation.class);
        Location bigAreaLocattion = loc.toLocation();

        float[] distance = new float[3];
        // distance[0] receives the distance in meters; the other slots receive bearings and are
        // not used here.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), bigAreaLocattion.getLatitude(), bigAreaLocattion.getLongitude(), distance);
        if(distance[0] < 100000.0f) {
            return true;
        }
        return false;
    }

    private PendingIntent getPendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent; FLAG_MUTABLE
        // is needed because the geofencing service adds transition data to the intent.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        return pendingIntent;
    }

    public ConfigTaskRunner(Context context) {
        // Only the application context is kept, so the runner does not hold the caller's
        // component.
        this.context = context.getApplicationContext();
        gson = new Gson();
    }

    /**
     * The origin is written only once, so the snapping grid stays anchored at the first successful
     * main area, while the main-area JSON follows every update.
     */
    private void saveMainArea(Location location) {
        SettingsStore store = SettingsStore.getInstance(context);
        SimpleLocation sl = SimpleLocation.fromLocation(location);
        if(store.getMainAreaOriginJson() == null) {
            store.setMainAreaOriginJson(gson.toJson(sl));
        }
        store.setMainAreaJson(gson.toJson(sl));
        onLocationSaved(store, sl);
    }

    /**
     * Overwrites the big-area center with the location just registered.
     */
    private void saveCurrentLocation(Location location) {
        SettingsStore store = SettingsStore.getInstance(context);
        SimpleLocation sl = SimpleLocation.fromLocation(location);
        store.setBigAreaJson(gson.toJson(sl));
    }
}

/*
 * Reacts to geofence broadcasts. It first checks that the loaded config permits running, then
 * reads the triggering location and which of the "MainArea" and "BigArea" geofences fired, and
 * picks actions by transition type. Those actions re-register geofences around the current
 * location through ConfigTaskRunner, append exit points to SettingsStore, and enqueue a one-time
 * ConfigWorker through WorkManager with the location as input. Each event and each worker request
 * is reported as a DebugManager snapshot before anything is done. Last, the big geofence is
 * re-registered whenever the location lies outside it, whatever the transition was.
 */
package com.bradania.android.sdk.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Workers.ConfigWorker;
import com.bradania.android.sdk.cell.SimpleLocation;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.DebugManager;
import com.bradania.android.sdk.diagnostics.SettingsStore;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.job.ConfigTaskRunner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Receiver for the intent that is broadcast on geofence trigger
 * <p>
 * Handles geofence entering & exiting
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    /**
     * Call ConfigWorker one time use, unless a config worker is already running
     *
     * @param forceStart - passed to the worker as IS_FORCE_KEY
     */
    private void startConfigWorker(Context context, Location location, boolean forceStart) {
        EDebug.l("GeofenceBroadcastReceiver:startTest()");

        // The application context is used so that WorkManager and the CommonUtils checks get a
        // context that is not tied to this receiver's short lifetime.
        Context appContext = context.getApplicationContext();

        Gson gson = new Gson();
        String jLoc = null;

        // A failure while serializing the location is only logged, and the worker is still
        // enqueued, just without LOCATION_KEY in its input.
        try {
            if (location != null) {
                jLoc = gson.toJson(SimpleLocation.fromLocation(location));
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        // Returns without enqueuing when CommonUtils reports work running under either name, so a
        // running config job is never replaced; forceStart does not bypass this check.
        if (CommonUtils.isWorkRunning(appContext, "CONFIG_COMMAND_WORKER")
                || CommonUtils.isWorkRunning(appContext, "CONFIG_COMMAND_WORKER_ONE_TIME")) {
            EDebug.l("! GeofenceBroadcastReceiver::startTest(): ConfigWorker SKIPPED");
            return;
        }

        // Resets the shared static ConfigWorker.version before each new request is enqueued; the
        // skip path above leaves it untouched.
        ConfigWorker.version = 0;
        Data.Builder inputDataBuilder = new Data.Builder();
        inputDataBuilder.putBoolean("IS_FORCE_KEY", forceStart);

        // isLocation is true only when serialization produced a non-empty string, which is the
        // same condition used below for adding LOCATION_KEY.
        DebugManager.getInstance().sendSnapshot(appContext, DebugManager.DebugEvent.GEOFENCE_REQUEST_START_CONFIG_WORKER, "forceStart:" + forceStart + "|isLocation:" + !(jLoc == null || jLoc.isEmpty()));

        if (jLoc != null && !(jLoc.isEmpty())) {
            inputDataBuilder.putString("LOCATION_KEY", jLoc);
        }

        OneTimeWorkRequest oneTimeShotWorkRequest = new OneTimeWorkRequest.Builder(ConfigWorker.class)
                .addTag("CONFIG_COMMAND_WORKER_ONE_TIME")
                .setInputData(inputDataBuilder.build())
                .build();

        // Cancelling and then enqueuing with REPLACE under one unique name keeps at most one
        // pending one-time request for this worker.
        WorkManager.getInstance(appContext).cancelUniqueWork("CONFIG_COMMAND_WORKER_ONE_TIME");
        WorkManager.getInstance(appContext).enqueueUniqueWork("CONFIG_COMMAND_WORKER_ONE_TIME", ExistingWorkPolicy.REPLACE, oneTimeShotWorkRequest);

        EDebug.l("! GeofenceBroadcastReceiver::startTest(): ConfigWorker STARTED");
    }

    /**
     * Appends the location as a JSON object to the JSON array text kept by SettingsStore, then
     * writes the whole array back. With no saved text it starts a new array. If the saved text
     * fails to parse, the array stays null and an empty array is saved in its place, so earlier
     * points and this one are dropped. If only the new point fails to convert, the parsed array is
     * saved unchanged.
     */
    private void saveTestPoint(Context context, Location location) {
        SimpleLocation simpleLocation = SimpleLocation.fromLocation(location);
        String strPoints = SettingsStore.getInstance(context).getSavedTestPoints();

        JSONArray jsonArray = null;
        try {
            if (strPoints != null) {
                jsonArray = new JSONArray(strPoints);
            } else {
                jsonArray = new JSONArray();
            }
            // The point goes through Gson and then through org.json so that it is stored as a
            // nested object, not as an escaped string.
            String jLoc = new Gson().toJson(simpleLocation);
            JSONObject jsonObject = new JSONObject(jLoc);
            jsonArray.put(jsonObject);
        } catch (Exception e) {
            EDebug.l(e);
        }
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        final String jsonString = jsonArray.toString();

        EDebug.l("saveTestPoints -> " + jsonString);

        SettingsStore.getInstance(context).saveTestPoints(jsonString);
    }

    /**
     * Broadcast intent handler.
     *
     * @param context in which geofence is received
     * @param intent  received to handle geofencing enter or exit
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        EDebug.initWritableLogs(context);
        // Stops before reading the event when the loaded config does not permit the SDK to run.
        if (!ConfigLoader.loadConfig(context.getApplicationContext()).isPermitted()) {
            EDebug.l("GeofenceBroadcastReceiver::ProbeConfig - permission denied");
            Log.d(EDebug.VISIBLE_LOG_TAG, "03 - permission denied!");
            return;
        }

        // GeofencingEvent raised
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An event with an error is logged with the readable name from GeofenceStatusCodes and is
        // not acted on.
        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
            EDebug.l("GeofenceBroadcastReceiver::onReceive(): " + GeofenceStatusCodes.getStatusCodeString(errorCode));
            return;
        }

        // Get related transition event
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        Location location = null;

        // A null triggering location makes location.toString() throw and the catch returns, so
        // every later step works with a non-null location.
        try {
            location = geofencingEvent.getTriggeringLocation();
            EDebug.l("GeofenceBroadcastReceiver::onReceive():LOCATION -> " + location.toString());
        } catch (Exception e) {
            EDebug.l(e);
            return;
        }

        Context appContext = context.getApplicationContext();

        ConfigTaskRunner configTaskRunner = new ConfigTaskRunner(appContext);

        boolean isTriggeredActiveGeofence = false;
        boolean isTriggeredBigGeofence = false;

        List<Geofence> triggeringGeofenceList = geofencingEvent.getTriggeringGeofences();

        // Request IDs are matched case-insensitively, and null or unknown IDs are ignored. One
        // event can set both flags when both geofences fire together.
        for (Geofence geofence : triggeringGeofenceList) {
            if (geofence.getRequestId() == null) {
                continue;
            }
            if (geofence.getRequestId().equalsIgnoreCase("MainArea")) {
                isTriggeredActiveGeofence = true;
            } else if (geofence.getRequestId().equalsIgnoreCase("BigArea")) {
                isTriggeredBigGeofence = true;
            }
        }

        // The name is used only for the debug snapshot; any other transition code shows as ???.
        String transitionName = "???";
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            transitionName = "EXIT";
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
            transitionName = "DWELL";
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            transitionName = "ENTER";
        }

        DebugManager.getInstance().sendSnapshot(appContext, DebugManager.DebugEvent.GEOFENCE_ON_RECEIVE_EVENT, "transition:" + transitionName + "|isTriggeredActiveGeofence:" + isTriggeredActiveGeofence + "|isTriggeredBigGeofence:" + isTriggeredBigGeofence);

        // On a main geofence EXIT, the exit point is saved, the main geofence is re-registered
        // around it, and a forced config run is requested. DWELL requests a non-forced run, and
        // ENTER is only logged. The counter is bumped only in the probe test app.
        if (isTriggeredActiveGeofence) {
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                EDebug.l("GeofenceBroadcastReceiver::onReceive():GEOFENCE_ACTIVE_ID: EXIT");
                //Save location every time when user is left the active geofence
                saveTestPoint(appContext, location);
                ConfigTaskRunner.callRegisterMainGeofence(configTaskRunner, location);
                startConfigWorker(appContext, location, true);
                if (CommonUtils.isProbeApiTestApp(appContext)) {
                    SettingsStore.getInstance(appContext).setCounter(SettingsStore.getInstance(appContext).getCounter() + 1);
                }
            }
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                EDebug.l("GeofenceBroadcastReceiver::onReceive():GEOFENCE_ACTIVE_ID: DWELL");
                startConfigWorker(appContext, location, false);
                if (CommonUtils.isProbeApiTestApp(appContext)) {
                    SettingsStore.getInstance(appContext).setCounter(SettingsStore.getInstance(appContext).getCounter() + 1);
                }
            }
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                EDebug.l("GeofenceBroadcastReceiver::onReceive():GEOFENCE_ACTIVE_ID: ENTER");
            }
        }

        // Leaving the big geofence re-registers it at the current location.
        if (isTriggeredBigGeofence) {
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                EDebug.l("GeofenceBroadcastReceiver::onReceive():GEOFENCE_BIG_ID: EXIT");
                ConfigTaskRunner.callRegisterBigGeofence(configTaskRunner, location);
            }
        }

        // A DWELL in the big area with no main trigger re-creates the main geofence at this
        // location and requests a non-forced config run.
        if (!isTriggeredActiveGeofence && isTriggeredBigGeofence) {
            //Here the case when the user are inside the BIG geofence, but outside the active geofence
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                ConfigTaskRunner.callRegisterMainGeofence(configTaskRunner, location);
                EDebug.l("GeofenceBroadcastReceiver::onReceive():GEOFENCE_BIG_ID: DWELL");
                startConfigWorker(appContext, location, false);
            }
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                EDebug.l("GeofenceBroadcastReceiver::onReceive():GEOFENCE_BIG_ID: ENTER");
            }
        }


        //Check whether the location is inside the big geofence
        boolean isInsideBigGeofence = configTaskRunner.isInsideBigArea(appContext, location);

        // This check runs for every event, after the transition-specific steps, and uses
        // ConfigTaskRunner's own area test rather than the transition type.
        if (!isInsideBigGeofence) {
            EDebug.l("GeofenceBroadcastReceiver::onReceive():current location outside the BIG geofence. Register a new big geofence");
            ConfigTaskRunner.callRegisterBigGeofence(configTaskRunner, location);
        }
    }

}

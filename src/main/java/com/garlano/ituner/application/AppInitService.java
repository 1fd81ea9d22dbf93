/*
 * Runs startup work on the IntentService worker thread in a fixed order. It initializes the
 * database, recomputes the default country code, applies Remote Config settings and defaults,
 * registers the device when no token is stored, and loads the home configuration. Once these calls
 * return, it posts a BROADCAST_INIT_FINISHED broadcast to the main looper with a 1300 ms delay. A
 * failed database init is only logged, and the remaining steps still run.
 */
package com.garlano.ituner.application;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.preference.Preferences;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.garlano.mytuner.dataprovider.db.DatabaseManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This service takes care of initializing every data the application needs in order to function.
 */
public class AppInitService extends IntentService {

    public static final String BROADCAST_INIT_FINISHED = "com.garlano.ituner.application.AppInitService.BROADCAST_INIT_FINISHED";
    private static final int REGISTER_DEVICE_TIMEOUT = 5000;

    public AppInitService() {
        super("AppInitService");
    }

    private void initRemoteConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configBuilder = new FirebaseRemoteConfigSettings.Builder();
        // 60 * 60 = 3600 seconds, so fetches within an hour of the last successful one are served
        // from cache.
        configBuilder.setMinimumFetchIntervalInSeconds(60 * 60);
        FirebaseRemoteConfigSettings configSettings = configBuilder.build();
        // Both calls return tasks that are not awaited, so settings and defaults may still be
        // applying when onHandleIntent moves on.
        config.setConfigSettingsAsync(configSettings);
        config.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /**
     * This method registers the device using the MyTuner API when no device token is stored yet.
     */
    private void registerDevice() {
        String deviceToken = Preferences.getDeviceToken();
        // Only a null or empty stored token triggers the network call; any non-empty token skips
        // registration entirely.
        if (deviceToken == null || deviceToken.isEmpty()) {
            // Device token not retrieved or empty. Register it again.
            Future<APIResponse.RegisterDevice> registerDeviceFuture = API.registerDevice(
                    AppSettingsManager.getInstance().getAppCodename(),
                    MyApplication.getInstance().getVersionName());

            try {
                APIResponse.RegisterDevice registerDeviceResponse = null;
                // A null future is handled like a missing response: nothing is stored.
                if (registerDeviceFuture != null) {
                    // Blocks this worker thread for at most 5000 ms; on timeout the exception is
                    // printed, the token stays unset, and a later run of the service tries again.
                    registerDeviceResponse = registerDeviceFuture.get(REGISTER_DEVICE_TIMEOUT, TimeUnit.MILLISECONDS);
                }
                // A response without a token leaves the preference untouched.
                if (registerDeviceResponse != null && registerDeviceResponse.mDeviceToken != null) {
                    Preferences.setDeviceToken(registerDeviceResponse.mDeviceToken);
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportInitFinished() {
        // Notify on the main thread, after a short delay, that initialization has finished
        new Handler(Looper.getMainLooper()).postDelayed(this::sendBroadcast, 1300);
    }

    /**
     * The no-argument overload lets this be passed as a Runnable method reference; the inner call
     * resolves to Context.sendBroadcast(Intent).
     */
    private void sendBroadcast() {
        Intent intent = new Intent(BROADCAST_INIT_FINISHED);
        sendBroadcast(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The result is only logged locally and to Crashlytics; initialization continues either
        // way.
        final boolean success = DatabaseManager.initializeDatabase2(this);
        Log.d("AppInitService", "Database init => " + success);
        FirebaseCrashlytics.getInstance().log("Database init => "+success);

        Preferences.recalcDefaultCountryCode();

        // firebase must be initialized before calling initRemoteConfig()
        initRemoteConfig();

        registerDevice();

        AppSettingsManager.getInstance().initHomeConfiguration(this);

        // Scheduled last so the broadcast follows the synchronous part of every earlier step.
        reportInitFinished();
    }
}

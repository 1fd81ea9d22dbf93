/*
 * Process-wide SDK state reached through getInstance: the application context, the placements from
 * the init request, the ad lock and a log buffer. Placements are filled only in the success
 * callback of init, so getPlacement finds nothing until init has succeeded. DioGenericActivity
 * clears adLock when its ad ends or fails to render. Every log call both buffers the text and
 * forwards it to Logcat.
 */
package io.display.sdk;

import android.content.Context;
import android.util.Log;

import com.calsavex.ads.device.DeviceDescriptor;
import com.tordato.countryradios.R;

import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.SdkInitListener;
import io.display.sdk.listeners.ServiceResponseListener;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The SDK's single entry: init against the ad service, the app's placements, the ad lock and the
 * log.
 */
public class Controller {
    private static Controller instance;

    public Context context;
    public String appId;
    public boolean initialized;
    // only one ad is shown at a time
    public boolean adLock;
    public SdkInitListener eventListener;
    public ServiceClient serviceClient = new ServiceClient();
    public DeviceDescriptor deviceDescriptor;
    public HashMap<String, Placement> placements = new HashMap<>();
    public MessageLogger logger = new MessageLogger();

    /**
     * Created on the first call and kept for the life of the process.
     */
    public static Controller getInstance() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    /**
     * Asks the service for the app's placements; eventListener hears onInit or onInitError.
     */
    public void init(Context context, String appId) {
        // Keeps the application context so the singleton does not hold an activity.
        this.context = context.getApplicationContext();
        this.appId = appId;
        deviceDescriptor = new DeviceDescriptor(this.context);
        // A URL set before init is kept; the resource value is only a default.
        if (serviceClient.url == null) {
            serviceClient.url = this.context.getString(R.string.dio_service_url);
        }
        try {
            serviceClient.requestInit(appId, new ServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    JSONObject found = response.optJSONObject("placements");
                    if (found == null) {
                        // A success reply with no placements object is handled as an init error,
                        // so initialized stays false.
                        onErrorResponse("no placements in init response", response);
                        return;
                    }
                    for (Iterator<String> ids = found.keys(); ids.hasNext(); ) {
                        String id = ids.next();
                        JSONObject placement = found.optJSONObject(id);
                        // A non-object entry reads as type "", and any type other than "banner"
                        // gets a plain Placement. An entry with the same id replaces the earlier
                        // one, and none are ever removed here.
                        String type = placement == null ? "" : placement.optString("type");
                        placements.put(id, "banner".equals(type) ? new BannerPlacement(id) : new Placement(id));
                    }
                    initialized = true;
                    if (eventListener != null) eventListener.onInit();
                }

                @Override
                public void onErrorResponse(String error, JSONObject response) {
                    logError("init failed: " + error, "");
                    // eventListener must be set before init to hear the outcome; when it is null
                    // the call is skipped.
                    if (eventListener != null) eventListener.onInitError(error);
                }
            });
        } catch (DioSdkInternalException e) {
            // A failure inside requestInit itself is reported to the same listener as a server
            // error.
            logError("init failed: " + e.getMessage(), Log.getStackTraceString(e));
            if (eventListener != null) eventListener.onInitError(e.getMessage());
        }
    }

    public Placement getPlacement(String placementId) throws DioSdkException {
        Placement placement = placements.get(placementId);
        if (placement == null) {
            throw new DioSdkException("No placement with id " + placementId);
        }
        return placement;
    }

    /**
     * Level 0 is debug, 1 a warning, 2 an error.
     */
    public void logMessage(String message, int level, String tag) {
        logger.buffer.append(tag).append(": ").append(message).append('\n');
        // Example: level 3 maps to ERROR, 1 to WARN, and 0 or any negative level to DEBUG.
        Log.println(level >= 2 ? Log.ERROR : level == 1 ? Log.WARN : Log.DEBUG, tag, message);
    }

    public void logError(String message, String stackTrace) {
        logMessage(message + "\n" + stackTrace, 2, "io.display.sdk");
    }
}

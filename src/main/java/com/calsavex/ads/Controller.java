/*
 * Holds the process-wide SDK state in one lazily created object: application context, app id,
 * device descriptor, service client and the map of placements by id. init fills these in and asks
 * the service client for the app's placements. On success it turns each entry of the response into
 * a Placement subclass before it marks itself initialized and calls onInit. getPlacement then
 * serves those placements, so it finds nothing until an init has succeeded.
 */
package com.calsavex.ads;

import android.content.Context;
import android.util.Log;

import com.calsavex.ads.device.DeviceDescriptor;
import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.listeners.SdkInitListener;
import com.tordato.countryradios.R;

import io.display.sdk.ServiceClient;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.ServiceResponseListener;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The SDK's single entry: init against the ad service and the app's placements.
 */
public class Controller {

    public enum MediationPlatform {
        ADMOB
    }

    private static Controller instance;

    public Context context;
    public String appId;
    public boolean initialized;
    public MediationPlatform mediationPlatform;
    public ServiceClient serviceClient = new ServiceClient();
    public DeviceDescriptor deviceDescriptor;
    public HashMap<String, Placement> placements = new HashMap<>();

    /**
     * Created on the first call; every later call returns the same object, so the state set by
     * init is shared by all callers.
     */
    public static Controller getInstance() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setMediationPlatform(MediationPlatform mediationPlatform) {
        this.mediationPlatform = mediationPlatform;
    }

    public String getVer() {
        return "4.0.0";
    }

    /**
     * Asks the service for the app's placements; the listener hears onInit or onInitError.
     * initProperties, when given, go along with the request.
     */
    public void init(Context context, JSONObject initProperties, String appId, final SdkInitListener listener) {
        // Keeps the application context, not the caller's, so a passed activity is not held by
        // this long-lived object.
        this.context = context.getApplicationContext();
        this.appId = appId;
        deviceDescriptor = new DeviceDescriptor(this.context);
        // A URL set on the client beforehand wins; only an unset one is filled from the app's
        // string resource.
        if (serviceClient.url == null) {
            serviceClient.url = this.context.getString(R.string.dio_service_url);
        }
        try {
            serviceClient.requestInit(appId, new ServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    // A response with no placements object is an init error, and initialized stays
                    // false.
                    JSONObject found = response.optJSONObject("placements");
                    if (found == null) {
                        listener.onInitError(new DIOError(DioErrorCode.ErrorNoPlacementsSectionInResponse, "no placements in init response"));
                        return;
                    }
                    for (Iterator<String> ids = found.keys(); ids.hasNext(); ) {
                        String id = ids.next();
                        JSONObject placement = found.optJSONObject(id);
                        // An entry that is not an object gets an empty type, which
                        // Placement.create maps to an interstitial placement; an id already in the
                        // map from an earlier init is replaced.
                        placements.put(id, Placement.create(id, placement == null ? "" : placement.optString("type")));
                    }
                    // Set only after every placement is stored, so a true isInitialized means the
                    // map is filled.
                    initialized = true;
                    listener.onInit();
                }

                @Override
                public void onErrorResponse(String error, JSONObject response) {
                    Log.e("com.calsavex.ads", "init failed: " + error);
                    listener.onInitError(new DIOError(DioErrorCode.ErrorMisc, error));
                }
            });
        } catch (DioSdkInternalException e) {
            // A request that cannot even be started reports through the same onInitError path as a
            // failed response.
            listener.onInitError(new DIOError(DioErrorCode.ErrorMisc, e.getMessage()));
        }
    }

    /**
     * Throws for any id the last successful init did not return, and for every id before init has
     * succeeded.
     */
    public Placement getPlacement(String placementId) throws DioSdkException {
        Placement placement = placements.get(placementId);
        if (placement == null) {
            throw new DioSdkException("No placement with id " + placementId);
        }
        return placement;
    }
}

/*
 * Common state for the mediation adapters: the parsed ids, the SDK controller and the loaded ad.
 */
package io.display.adapters.admob;

import android.util.Log;

import io.display.sdk.Controller;
import io.display.sdk.ads.Ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What both mediation adapters share: the app and placement ids from the server parameter, the
 * controller and the loaded ad.
 */
public class DioBaseAdapter {
    public String appId;
    public String placementId;
    public Controller controller;
    public Ad loadedAd;

    /**
     * The server parameter is JSON with "appID" and "placementID".
     */
    public final void setAppId(String serverParameter) {
        try {
            // Example: {"appID":"a","placementID":"p"} sets both. If placementID is missing, appId
            // is already set when the exception is logged. A null parameter is caught and logged
            // the same way.
            JSONObject params = new JSONObject(serverParameter);
            appId = params.getString("appID");
            placementId = params.getString("placementID");
        } catch (JSONException | NullPointerException e) {
            Log.e("dio.adapters", "bad server parameter: " + serverParameter);
        }
    }
}

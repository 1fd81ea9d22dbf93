/*
 * Sends the SDK's init and placement calls to the ad service as JSON POST bodies. Each request
 * method builds its body and hands it to post. post runs the HTTP exchange on a new thread, then
 * posts the outcome to a main-looper handler, so the listener's callbacks run on the main thread.
 */
package io.display.sdk;

import android.os.Handler;
import android.os.Looper;

import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.ServiceResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts JSON calls to the ad service off the main thread and answers on the main thread.
 */
public class ServiceClient {
    /**
     * Address of the ad service; Controller.init takes it from the dio_service_url setting when
     * none is set.
     */
    public String url;

    /**
     * The body is {"action":"init","appId":...}; a JSONException while building it is rethrown as
     * DioSdkInternalException.
     */
    public void requestInit(String appId, ServiceResponseListener listener) throws DioSdkInternalException {
        try {
            JSONObject body = new JSONObject();
            body.put("action", "init");
            body.put("appId", appId);
            post(body, listener);
        } catch (JSONException e) {
            throw new DioSdkInternalException(e.getMessage());
        }
    }

    /**
     * Same shape as requestInit, adding placementId and the caller's params object under "params".
     */
    public void requestPlacement(String appId, String placementId, JSONObject params, ServiceResponseListener listener) throws DioSdkInternalException {
        try {
            JSONObject body = new JSONObject();
            body.put("action", "getPlacement");
            body.put("appId", appId);
            body.put("placementId", placementId);
            body.put("params", params);
            post(body, listener);
        } catch (JSONException e) {
            throw new DioSdkInternalException(e.getMessage());
        }
    }

    public void post(final JSONObject body, final ServiceResponseListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // url is read once here, so changing url later does not affect a request that has already
        // started.
        final String address = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // getResponseCode sends the request and waits for the status; a status of 400
                    // or more is read from the error stream instead.
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop. A null stream
                    // leaves the text empty, so the JSON parse below throws and error becomes that
                    // exception's text.
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        text.write(buffer, 0, n);
                    }
                    response = new JSONObject(text.toString("UTF-8"));
                    // Either a status of 400 or more or an "error" key counts as failure. For
                    // example, status 500 with no "error" key gives "HTTP 500", and status 200
                    // with {"error":"x"} gives "x".
                    if (code >= 400 || response.has("error")) {
                        error = response.optString("error", "HTTP " + code);
                    }
                } catch (IOException | JSONException e) {
                    // When the failure comes before the body parses, response stays null and the
                    // error listener receives a null result.
                    error = e.toString();
                }
                final JSONObject result = response;
                final String failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onSuccessResponse(result);
                        } else {
                            listener.onErrorResponse(failure, result);
                        }
                    }
                });
            }
        }).start();
    }
}

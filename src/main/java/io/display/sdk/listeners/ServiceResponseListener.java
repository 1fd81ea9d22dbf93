/*
 * Service reply callbacks: an error comes with its text and the JSON response.
 */
package io.display.sdk.listeners;

import org.json.JSONObject;

public interface ServiceResponseListener {
    void onSuccessResponse(JSONObject response);
    void onErrorResponse(String error, JSONObject response);
}

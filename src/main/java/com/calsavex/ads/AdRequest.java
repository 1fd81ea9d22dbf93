/*
 * requestAd sends the placement through the Controller singleton's service client, with its app id
 * and an empty JSON body. Each outcome becomes one listener call. A missing or empty "ads" array
 * gives onNoAds with no-fill. A non-empty array is wrapped in a new AdProvider, kept in provider
 * and passed to onAdReceived. An error response or a thrown internal exception gives onNoAds with
 * a misc error. Set the listener first, because the callbacks read the field when they fire.
 */
package com.calsavex.ads;

import com.calsavex.ads.exceptions.DIOError;
import com.calsavex.ads.exceptions.DioErrorCode;
import com.calsavex.ads.listeners.AdRequestListener;

import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.ServiceResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad request for a placement: asks the service for ads and hands them on in an AdProvider.
 */
public class AdRequest {
    public final String placementId;
    public final String id;
    public AdRequestListener listener;
    public AdProvider provider;

    public AdRequest(String placementId) {
        this.placementId = placementId;
        // Example id: "AdRequest@12345". The hash code is not guaranteed to be unique across
        // requests.
        id = AdRequest.class.getSimpleName() + "@" + hashCode();
    }

    public String getId() {
        return id;
    }

    public AdProvider getAdProvider() {
        return provider;
    }

    public void setAdRequestListener(AdRequestListener listener) {
        this.listener = listener;
    }

    public void requestAd() {
        Controller controller = Controller.getInstance();
        try {
            controller.serviceClient.requestPlacement(controller.appId, placementId, new JSONObject(), new ServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    // optJSONArray returns null when the key is missing or is not an array, and
                    // both cases count as no fill.
                    JSONArray ads = response.optJSONArray("ads");
                    if (ads == null || ads.length() == 0) {
                        if (listener != null) listener.onNoAds(new DIOError(DioErrorCode.ErrorNoFill, "no fill for placement " + placementId));
                        return;
                    }
                    // getAdProvider stays null until a successful response, and each success
                    // replaces the provider.
                    provider = new AdProvider(ads);
                    if (listener != null) listener.onAdReceived(provider);
                }

                @Override
                public void onErrorResponse(String error, JSONObject response) {
                    // Only the error string is passed on, and the response body is ignored.
                    if (listener != null) listener.onNoAds(new DIOError(DioErrorCode.ErrorMisc, error));
                }
            });
        } catch (DioSdkInternalException e) {
            // Thrown while the request is being made, so this onNoAds comes on the caller's
            // thread.
            if (listener != null) listener.onNoAds(new DIOError(DioErrorCode.ErrorMisc, e.getMessage()));
        }
    }
}

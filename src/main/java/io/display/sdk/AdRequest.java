/*
 * Fetches ads for one placement from the service and packages them for loading. requestAd checks
 * the placement, sends appId, placementId and params through the controller's ServiceClient, and
 * turns each usable entry of the response's ads array into an AdUnit tagged with this request's
 * ids. A non-empty list is wrapped in an AdProvider and passed to onAdReceived; every failure path
 * calls onNoAds instead.
 */
package io.display.sdk;

import io.display.sdk.ads.Ad;
import io.display.sdk.ads.AdUnit;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.ServiceResponseListener;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest {

    public String placementId;
    public String requestId;
    public JSONObject params;

    public AdRequestListener listener;
    public AdProvider provider;

    public AdRequest(String placementId) {
        this.placementId = placementId;
        // Built from the default hashCode, e.g. AdRequest@460141958; the id is copied onto each
        // unit so a shown ad can be traced back to this request.
        requestId = AdRequest.class.getSimpleName() + "@" + hashCode();
        params = new JSONObject();
    }

    public void requestAd() {
        // Cleared first so provider stays null until a new response yields units.
        provider = null;
        Controller controller = Controller.getInstance();
        ServiceClient serviceClient = controller.serviceClient;

        try {
            controller.getPlacement(placementId); // throws exception if it's not a valid placement

            serviceClient.requestPlacement(controller.appId, placementId, params, new ServiceResponseListener() {

                @Override
                public void onSuccessResponse(JSONObject response) {
                    try {
                        JSONArray adsWrapper = response.getJSONArray("ads");

                        LinkedList<AdUnit> ads = new LinkedList<AdUnit>();
                        // Each entry needs an ad object, while offering is optional; an entry that
                        // throws or gets null from the factory is skipped, so three entries with
                        // one lacking ad give a provider of two units.
                        for (int i = 0; i < adsWrapper.length(); i++) {
                            AdUnit unit = null;
                            try {
                                JSONObject wrapper = (JSONObject)adsWrapper.get(i);
                                unit = AdUnit.factory(requestId, wrapper.getJSONObject("ad"), wrapper.optJSONObject("offering"));
                                if (unit != null) {
                                    unit.placementId = placementId;
                                    unit.requestId = requestId;
                                    ads.add(unit);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // An empty list, including an empty ads array, counts as no fill.
                        if (ads.size() == 0) {
                            // no fill
                            if (listener != null) listener.onNoAds();
                            return;
                        }

                        provider = new AdProvider(ads);
                        if (listener != null) listener.onAdReceived(provider);
                    } catch (JSONException e) {
                        // A response without an ads array is also treated as no fill.
                        e.printStackTrace();
                        if (listener != null) listener.onNoAds();
                    }
                }

                @Override
                public void onErrorResponse(String error, JSONObject response) {
                    if (listener != null) listener.onNoAds();
                }
            });
        } catch (DioSdkException | DioSdkInternalException e) {
            e.printStackTrace();
            if (listener != null) listener.onNoAds();
        }
    }
}

/*
 * Holds one placement's id and the ad requests made for it, and looks a request up by its id.
 */
package io.display.sdk;

import io.display.sdk.exceptions.DioSdkException;

import java.util.ArrayList;

/**
 * A placement of the app, with the ad requests made for it.
 */
public class Placement {
    public String id;
    public ArrayList<AdRequest> adRequests = new ArrayList<>();

    public Placement(String id) {
        this.id = id;
    }

    /**
     * Scans in list order and returns the first request whose requestId equals the given id;
     * throws DioSdkException when none matches.
     */
    public AdRequest getAdRequestById(String requestId) throws DioSdkException {
        for (AdRequest request : adRequests) {
            if (request.requestId.equals(requestId)) {
                return request;
            }
        }
        throw new DioSdkException("No ad request with id " + requestId + " in placement " + id);
    }
}

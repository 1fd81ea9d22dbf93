/*
 * Base placement that records every ad request made for it and finds them again by id. create
 * picks the subclass from the type string the service sends.
 */
package com.calsavex.ads;

import com.calsavex.ads.exceptions.DioSdkException;

import java.util.ArrayList;

/**
 * A placement of the app, with the ad requests made for it.
 */
public class Placement {
    public final String id;
    public ArrayList<AdRequest> adRequests = new ArrayList<>();

    public Placement(String id) {
        this.id = id;
    }

    /**
     * The placement class for the type the service names.
     */
    public static Placement create(String id, String type) {
        // Matching is exact and case-sensitive, and any other string, the empty one included,
        // gives an interstitial placement. type must not be null, because a switch on a String
        // throws on null.
        switch (type) {
            case "banner": return new BannerPlacement(id);
            case "mediumrectangle": return new MediumRectanglePlacement(id);
            case "infeed": return new InfeedPlacement(id);
            case "interscroller": return new InterscrollerPlacement(id);
            case "headline": return new HeadlinePlacement(id);
            default: return new InterstitialPlacement(id);
        }
    }

    public String getId() {
        return id;
    }

    public AdRequest newAdRequest() {
        // The request list only grows; each request stays on its placement for the placement's
        // whole life.
        AdRequest request = new AdRequest(id);
        adRequests.add(request);
        return request;
    }

    public AdRequest getAdRequestById(String requestId) throws DioSdkException {
        // Scans the list in creation order, so with duplicate ids the first request wins. An
        // unknown id throws rather than returning null.
        for (AdRequest request : adRequests) {
            if (request.getId().equals(requestId)) {
                return request;
            }
        }
        throw new DioSdkException("No ad request with id " + requestId + " in placement " + id);
    }
}

/*
 * Carries the app and ad unit fields sent with an ad request, all as immutable strings. A Provider
 * hands out the current value.
 */
package com.tappx.ads;

/**
 * What the ad request tells about the app and the ad unit.
 */
public class AppInfo {
    public final String adUnit;
    public final String contentId;
    public final String appId;
    public final String bundle;
    public final String storeFlag;
    public final String pageFlag;
    public final String placementCategory;
    public final String consentFlag;

    /**
     * The argument order must match the field order. All arguments are strings, so a swapped pair
     * still compiles.
     */
    public AppInfo(String adUnit, String contentId, String appId, String bundle, String storeFlag, String pageFlag,
                   String placementCategory, String consentFlag) {
        this.adUnit = adUnit;
        this.contentId = contentId;
        this.appId = appId;
        this.bundle = bundle;
        this.storeFlag = storeFlag;
        this.pageFlag = pageFlag;
        this.placementCategory = placementCategory;
        this.consentFlag = consentFlag;
    }

    public interface Provider {
        AppInfo get();
    }
}

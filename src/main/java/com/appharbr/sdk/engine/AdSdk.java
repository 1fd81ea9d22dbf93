/*
 * Lists the ad networks and mediators the engine knows, each with a fixed numeric id and a display
 * name, and looks one up by id.
 */
package com.appharbr.sdk.engine;

import java.util.Locale;

/**
 * The ad networks and mediators the engine knows, each with its numeric id and display name.
 */
public enum AdSdk {
    ADMOB(0, "AdMob"),
    GAM(1, "GAM"),
    MAX(2, "Max"),
    PREBID(3, "Prebid"),
    APPLOVIN(4, "AppLovin"),
    CHARTBOOST(5, "Chartboost"),
    MYTARGET(6, "MyTarget"),
    PANGLE(7, "Pangle"),
    YANDEX(8, "Yandex"),
    BID_MACHINE(9, "BidMachine"),
    ADMOST(10, "AdMost"),
    INMOBI(11, "InMobi"),
    FYBER(12, "Fyber"),
    BIGO_ADS(13, "BigoAds"),
    FACEBOOK(14, "Facebook"),
    VUNGLE(15, "Vungle"),
    MINTEGRAL(16, "Mintegral"),
    ADCOLONY(17, "AdColony"),
    IRONSOURCE(18, "IronSource"),
    UNITY(19, "Unity"),
    NONE(20, "None"),
    MESON(21, "Meson"),
    MOLOCO(22, "Moloco"),
    AMAZON(23, "Amazon"),
    XMEDIATOR(24, "XMediator"),
    NIMBUS(25, "Nimbus"),
    AUTOMATTIC(26, "Automattic"),
    APPODEAL(27, "Appodeal"),
    CUSTOM(28, "Custom");

    /**
     * The ids run 0 to 28 in declaration order, but valueFrom compares this field, not the
     * ordinal.
     */
    private final int id;
    private final String displayName;

    AdSdk(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the display name, the same value as getDisplayName.
     */
    public String getName() {
        return displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLowerCaseName() {
        return displayName.toLowerCase(Locale.ROOT);
    }

    /** The SDK with this id; an unknown id gives NONE. */
    public static AdSdk valueFrom(int id) {
        // valueFrom(20) and valueFrom(99) both return NONE, so the result alone can't tell the
        // real NONE id from an unknown one.
        for (AdSdk adSdk : values()) {
            if (adSdk.id == id) {
                return adSdk;
            }
        }
        return NONE;
    }
}

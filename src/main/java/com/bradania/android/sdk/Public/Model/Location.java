/*
 * Reads the SIM and network country codes once, at construction, from the default TelephonyManager
 * that SubscriptionHelper returns.
 */
package com.bradania.android.sdk.Public.Model;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bradania.android.sdk.subscription.SubscriptionHelper;

/**
 * Where the user is as far as the network tells: the SIM and network country codes.
 */
public class Location {
    public String CountryCode = "";
    public String NetworkCountryCode = "";

    /**
     * With no TelephonyManager both codes keep their starting empty strings. The object isn't
     * updated later, even if the user moves to another network.
     */
    public Location(Context context) {
        TelephonyManager tm = SubscriptionHelper.getInstance().getDefaultTelephonyManager(context);
        if (tm != null) {
            CountryCode = tm.getSimCountryIso();
            NetworkCountryCode = tm.getNetworkCountryIso();
        }
    }
}

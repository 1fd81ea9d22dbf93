/*
 * Decides whether GDPR-style handling applies to the host app, from a country code looked up by
 * LocationUtils for a location or passed in directly. Both lookup methods run the same checks in
 * the same order: two hard-coded package names and any package excluded in SettingsStore give
 * false, a disabled check gives false, then a process-wide cached answer is reused, and only with
 * nothing cached is the code compared against a fixed set. saveConsent stores the user's choice
 * separately.
 */
package com.bradania.android.sdk.job;

import android.content.Context;
import android.location.Location;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.diagnostics.SettingsStore;

import java.util.HashSet;
import java.util.List;

public final class GdprConsent {

    /**
     * Null means not yet decided. Once set, it is returned for every later location or country
     * until the process ends. Only the exclusion path overwrites it.
     */
    private static Boolean cachedGdpr;

    /**
     * Codes are upper case, and callers upper-case the looked-up code before the test, so "de" and
     * "DE" match alike.
     */
    private static HashSet<String> gdprCountryCodes = new HashSet<>();

    static {
        gdprCountryCodes.add("KR");
        gdprCountryCodes.add("JP");
        gdprCountryCodes.add("BR");
        gdprCountryCodes.add("AT");
        gdprCountryCodes.add("BE");
        gdprCountryCodes.add("BG");
        gdprCountryCodes.add("HR");
        gdprCountryCodes.add("CY");
        gdprCountryCodes.add("CZ");
        gdprCountryCodes.add("DK");
        gdprCountryCodes.add("EE");
        gdprCountryCodes.add("FI");
        gdprCountryCodes.add("FR");
        gdprCountryCodes.add("DE");
        gdprCountryCodes.add("GR");
        gdprCountryCodes.add("HU");
        gdprCountryCodes.add("IE");
        gdprCountryCodes.add("IT");
        gdprCountryCodes.add("LV");
        gdprCountryCodes.add("LT");
        gdprCountryCodes.add("LU");
        gdprCountryCodes.add("MT");
        gdprCountryCodes.add("NL");
        gdprCountryCodes.add("PL");
        gdprCountryCodes.add("PT");
        gdprCountryCodes.add("RO");
        gdprCountryCodes.add("SK");
        gdprCountryCodes.add("SI");
        gdprCountryCodes.add("ES");
        gdprCountryCodes.add("SE");
        gdprCountryCodes.add("GB");
        gdprCountryCodes.add("IS");
        gdprCountryCodes.add("NO");
        gdprCountryCodes.add("GP");
        gdprCountryCodes.add("GF");
        gdprCountryCodes.add("MQ");
        gdprCountryCodes.add("YT");
        gdprCountryCodes.add("RE");
        gdprCountryCodes.add("MF");
        gdprCountryCodes.add("LI");
    }

    /**
     * A null context is ignored; the stored consent is not read by the checks in this class.
     */
    public static void saveConsent(Context context, boolean consent) {
        if (context == null) {
            return;
        }
        SettingsStore.getInstance(context.getApplicationContext()).setGdprConsent(consent);
    }

    public static boolean isGdprAtLocation(Context context, Location location) {
        // context must be non-null, since getApplicationContext is called on it before any check.
        context = context.getApplicationContext();
        String packName = context.getPackageName();
        if (context.getPackageName().contentEquals("uk.co.broadbandspeedchecker") || context.getPackageName().contentEquals("medux.demo")) {
            return false;
        }

        // A match both returns and caches false, so later calls get false from the cache even if
        // the exclusion list changes while the check is enabled.
        List<String> exclude = SettingsStore.getInstance(context).getGdprSettings().excludedPackages;
        if (exclude != null && !exclude.isEmpty()) {
            for (String app : exclude) {
                if (packName.contentEquals(app)) {
                    cachedGdpr = false;
                    return cachedGdpr;
                }
            }
        }
        // This returns false without touching the cache, so turning the check back on applies
        // the normal lookup again.
        if (!SettingsStore.getInstance(context).isGdprCheckEnabled()) {
            EDebug.l("** isGDPR -> " + false);
            return false;
        }
        if (cachedGdpr != null) {
            EDebug.l("** isGDPR -> " + cachedGdpr);
            return cachedGdpr;
        }
        try {
            String code = LocationUtils.getCountryCode(context, location);
            // A missing or empty code returns true without caching, so the next call retries the
            // lookup; an exception below returns false, also uncached.
            if (code == null || code.isEmpty()) {
                return true;
            }
            // The first resolved country fixes the answer for the rest of the process, whatever
            // location later calls pass.
            cachedGdpr = gdprCountryCodes.contains(code.toUpperCase());
            EDebug.l("** isGDPR -> " + cachedGdpr);
            return cachedGdpr;
        } catch (Exception ex) {
            EDebug.l(ex);
        }
        return false;
    }

    public static boolean isGdpr(Context context) {
        // Same as isGdprAtLocation with a null location handed to the country lookup.
        return isGdprAtLocation(context, null);
    }

    /**
     * Uses the given code instead of a location lookup; countryCode must be non-null. Unlike the
     * location path, an empty code is not treated as GDPR: it is absent from the set, so false is
     * returned and cached. Example: "fr" upper-cases to "FR", which is in the set, so true is
     * cached.
     */
    public static boolean isGdprForCountry(Context context, String countryCode) {
        context = context.getApplicationContext();

        String packName = context.getPackageName();
        if (packName.contentEquals("uk.co.broadbandspeedchecker") || context.getPackageName().contentEquals("medux.demo"))
            return false;

        List<String> exclude = SettingsStore.getInstance(context).getGdprSettings().excludedPackages;
        if (exclude != null && !exclude.isEmpty()) {
            for (String app : exclude) {
                if (packName.contentEquals(app)) {
                    cachedGdpr = false;
                    return cachedGdpr;
                }
            }
        }

        if (!SettingsStore.getInstance(context).isGdprCheckEnabled()) {
            EDebug.l("** isGDPR -> " + false);
            return false;
        }
        if (cachedGdpr != null) {
            EDebug.l("** isGDPR -> " + cachedGdpr);
            return cachedGdpr;
        }
        cachedGdpr = gdprCountryCodes.contains(countryCode.toUpperCase());
        EDebug.l("** isGDPR -> " + cachedGdpr);
        return cachedGdpr;
    }
}

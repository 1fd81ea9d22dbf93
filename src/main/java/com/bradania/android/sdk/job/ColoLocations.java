/*
 * Lookup tables from a data-centre code to its city and its two-letter country code, filled once
 * when the class loads. Both maps always receive the same keys, so a code found in one is found in
 * the other. An unknown code gives null from either map.
 */
package com.bradania.android.sdk.job;

import java.util.HashMap;
import java.util.Map;

/**
 * City and country of CDN data centres by their airport code, as the trace endpoint names them.
 */
public final class ColoLocations {
    /**
     * These maps are public and mutable, so anything that writes to them changes the lookup for
     * every later caller.
     */
    public static final Map<String, String> coloCities = new HashMap<>();
    public static final Map<String, String> coloCountryCodes = new HashMap<>();

    /**
     * Writing each code to both maps at once keeps the two maps in step.
     */
    private static void add(String code, String city, String countryCode) {
        coloCities.put(code, city);
        coloCountryCodes.put(code, countryCode);
    }

    static {
        add("AMS", "Amsterdam", "NL");
        add("ARN", "Stockholm", "SE");
        add("ATL", "Atlanta", "US");
        add("BCN", "Barcelona", "ES");
        add("BRU", "Brussels", "BE");
        add("CDG", "Paris", "FR");
        add("CPH", "Copenhagen", "DK");
        add("DFW", "Dallas", "US");
        add("DUB", "Dublin", "IE");
        add("FRA", "Frankfurt", "DE");
        add("HEL", "Helsinki", "FI");
        add("LAX", "Los Angeles", "US");
        add("LHR", "London", "GB");
        add("MAD", "Madrid", "ES");
        add("MIA", "Miami", "US");
        add("MXP", "Milan", "IT");
        add("NRT", "Tokyo", "JP");
        add("ORD", "Chicago", "US");
        add("OSL", "Oslo", "NO");
        add("PRG", "Prague", "CZ");
        add("SIN", "Singapore", "SG");
        add("SYD", "Sydney", "AU");
        add("VIE", "Vienna", "AT");
        add("WAW", "Warsaw", "PL");
        add("ZRH", "Zurich", "CH");
    }

    private ColoLocations() {
    }
}

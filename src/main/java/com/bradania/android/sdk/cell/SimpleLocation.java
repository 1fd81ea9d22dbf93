/*
 * Copies the latitude, longitude, accuracy, provider and time of an Android Location into a small
 * holder and can rebuild a Location from them. No other Location fields survive the round trip.
 */
package com.bradania.android.sdk.cell;

import android.location.Location;

import com.bradania.android.sdk.Public.EDebug;

public class SimpleLocation {

    private Double latitude;
    private Double longitude;
    private Float accuracy;
    private String provider;
    private Long time;

    public SimpleLocation(double latitude, double longitude, float accuracy, String provider, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.provider = provider;
        this.time = time;
    }

    /**
     * Returns null for a null input, or when reading the Location throws; in the second case the
     * message is logged.
     */
    public static SimpleLocation fromLocation(Location l) {
        if (l == null) return null;

        try {
            return new SimpleLocation(l.getLatitude(), l.getLongitude(), l.getAccuracy(), l.getProvider(), l.getTime());
        } catch (Exception e){
            EDebug.l("@ SimpleLocation::create() -> " + e.getMessage());
            return null;
        }
    }

    public Location toLocation() {
        try {
            // Fields are set only by the constructor from primitives, so the boxed numbers are
            // never null. In practice only a null provider makes this return null.
            if (this.latitude == null || this.longitude == null || this.accuracy == null || this.provider == null || time == null) {
                return null;
            }

            Location location = new Location(this.provider);
            location.setLatitude(this.latitude);
            location.setLongitude(this.longitude);
            location.setAccuracy(this.accuracy);
            location.setTime(time);

            return location;
        } catch (Exception e){
            EDebug.l("@ SimpleLocation::generateLocation() -> " + e.getMessage());
            return null;
        }
    }
}

/*
 * Immutable wrapper of a latitude and longitude pair, with a Provider interface that supplies the
 * current LocationInfo.
 */
package com.tappx.ads;

/**
 * The last known location, if the app may read it.
 */
public class LocationInfo {
    public final Coordinates coordinates;

    public LocationInfo(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public static class Coordinates {
        public final double latitude;
        public final double longitude;

        public Coordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public interface Provider {
        LocationInfo getLocationInfo();
    }
}

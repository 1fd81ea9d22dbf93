/*
 * Value type for a geofence: an id, center latitude and longitude, and a radius. It has no
 * setters, so values come from the four-argument constructor, or stay at their defaults after the
 * no-argument one.
 */
package com.bradania.android.sdk.config.model;

public class ExGeofence {
    private String geofenceId;
    private double latitude;
    private double longitude;
    private long radius;

    /**
     * Leaves the id null and the coordinates and radius at zero.
     */
    public ExGeofence() {}

    public ExGeofence(String geoID, double lat, double lon, long radius) {
        this.geofenceId = geoID;
        this.latitude = lat;
        this.longitude = lon;
        this.radius = radius;
    }

    public String getGeofenceId() {
        return geofenceId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getRadius() {
        return radius;
    }

    @Override
    public String toString() {
        return "ExGeofence{" +
                "id='" + geofenceId + '\'' +
                ", lat=" + latitude +
                ", lon=" + longitude +
                ", radius=" + radius +
                '}';
    }
}

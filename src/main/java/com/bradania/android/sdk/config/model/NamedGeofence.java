/*
 * Adds a name string to ExGeofence. The name can only be set through the constructor and has no
 * setter.
 */
package com.bradania.android.sdk.config.model;

public class NamedGeofence extends ExGeofence {
    private String name;

    public NamedGeofence(String geoID, double lat, double lon, long radius, String name) {
        super(geoID, lat, lon, radius);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

// Stand-in for Huawei's fused location client (the Huawei HMS SDK is not served): without Huawei
// Mobile Services there is no location, so availability is false, the last location is null and
// update requests deliver nothing.
package com.huawei.hms.location;

import android.location.Location;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

public class FusedLocationProviderClient {

    FusedLocationProviderClient() {
    }

    public Task<LocationAvailability> getLocationAvailability() {
        return new Task<>(new LocationAvailability(false));
    }

    public Task<Location> getLastLocation() {
        return new Task<>(null);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        return new Task<>(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return new Task<>(null);
    }
}

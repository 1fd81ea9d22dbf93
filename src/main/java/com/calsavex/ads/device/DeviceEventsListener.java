/*
 * Declares two abstract no-argument callbacks for subclasses to implement.
 */
package com.calsavex.ads.device;

public abstract class DeviceEventsListener {
    public abstract void onDeviceIdRetrieved();
    public abstract void onGeoPermissionRequestResult();
}

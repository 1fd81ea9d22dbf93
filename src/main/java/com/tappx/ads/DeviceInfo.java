/*
 * Immutable holder of the device id, app version and ad-tracking flag, with a Provider that
 * produces one on demand.
 */
package com.tappx.ads;

/**
 * Advertising id, app version and the limit-ad-tracking flag of the device.
 */
public class DeviceInfo {
    public final String deviceId;
    public final String appVersion;
    public final String advertisingFlag;

    public DeviceInfo(String deviceId, String appVersion, String advertisingFlag) {
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.advertisingFlag = advertisingFlag;
    }

    public interface Provider {
        DeviceInfo get();
    }
}

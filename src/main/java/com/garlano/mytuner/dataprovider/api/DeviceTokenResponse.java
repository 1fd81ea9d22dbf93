package com.garlano.mytuner.dataprovider.api;

/**
 * Response returning the device token that later requests send in the X-DeviceToken header.
 */
public final class DeviceTokenResponse extends ApiResponse
{
    // <editor-fold desc="Public Methods" defaultstate="collapsed">
    public final String getDeviceToken()
    {
        return this.deviceToken;
    }
    // </editor-fold>

    // <editor-fold desc="Private Fields" defaultstate="collapsed">
    @com.google.gson.annotations.SerializedName("device_token")
    private String deviceToken;
    // </editor-fold>
}

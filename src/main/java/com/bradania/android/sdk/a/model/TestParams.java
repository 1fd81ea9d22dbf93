/*
 * Holds the settings a measurement ran with, filled through setters and written by Gson under keys
 * such as "payload_size".
 */
package com.bradania.android.sdk.a.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fields left unset stay null and are omitted from Gson output unless serializeNulls is enabled.
 * The code shown states no units for duration, rate, timeout or payload size.
 */
public class TestParams {
    @Expose
    @SerializedName("protocol")
    private String protocol;
    @Expose
    @SerializedName("duration")
    private Integer duration;
    @Expose
    @SerializedName("rate")
    private Integer rate;
    @Expose
    @SerializedName("timeout")
    private Integer timeout;
    @Expose
    @SerializedName("payload_size")
    private Integer payloadSize;

    public TestParams() {

    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public void setPayloadSize(Integer payloadSize) {
        this.payloadSize = payloadSize;
    }
}

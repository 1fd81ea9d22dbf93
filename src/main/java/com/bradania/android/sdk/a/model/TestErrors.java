/*
 * Holds per-measurement error counters that Gson writes under the snake_case keys of the
 * @SerializedName annotations, such as "invalid_packets". The counters are filled only through
 * setters.
 */
package com.bradania.android.sdk.a.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <b>EN:</b> Error counters during measurement.
 */
public class TestErrors {
    /**
     * Integer rather than int separates a counter that was never set from a count of zero. Gson
     * omits the null one by default and writes the zero one as 0.
     */
    @Expose
    @SerializedName("timeouts")
    private Integer timeouts;
    @Expose
    @SerializedName("invalid_packets")
    private Integer invalidPackets;
    @Expose
    @SerializedName("tcp_errors")
    private Integer tcpErrors;
    @Expose
    @SerializedName("out_of_order")
    private Integer outOfOrder;
    @Expose
    @SerializedName("udp_errors")
    private Integer udpErrors;

    public TestErrors() {

    }

    public void setTimeouts(Integer timeouts) {
        this.timeouts = timeouts;
    }

    public void setInvalidPackets(Integer invalidPackets) {
        this.invalidPackets = invalidPackets;
    }

    public void setTcpErrors(Integer tcpErrors) {
        this.tcpErrors = tcpErrors;
    }

    public void setUdpErrors(Integer udpErrors) {
        this.udpErrors = udpErrors;
    }

    public void setOutOfOrder(Integer outOfOrder) {
        this.outOfOrder = outOfOrder;
    }
}

/*
 * Holds one subscription's serving cell. It is filled through setters and has no getters, so
 * toString is the one method that reads its fields back. Ids and codes are primitives that default
 * to 0 when never set, while signal readings are boxed so that a reading never set stays null.
 */
package com.bradania.android.sdk.Public.Model;

/**
 * The serving cell of one subscription as handed to the app with a test result.
 */
public class SCellInfo {
    private int lAC;
    private int tAC;
    /**
     * A long, unlike the int area codes, so that larger cell ids fit.
     */
    private long cellId;
    private int mCC;
    private int mNC;
    private int channelNumber;
    private String type;
    /**
     * The signal fields are boxed Integers: null means no reading was set for that radio, and
     * toString prints it as "null" rather than 0.
     */
    private Integer gsmRSSI;
    private Integer wcdmaRSCP;
    private Integer lteRSRP;
    private Integer nrRSRP;
    private Integer lteRSSNR;
    private Integer lteCQI;
    private Integer lteRSRQ;
    private Integer nrSINR;
    private String networkOperator;
    private String networkOperatorName;
    private String simOperator;
    private String simOperatorName;
    /**
     * The three flags default to false when never set.
     */
    private boolean fromCallSim;
    private boolean fromDataSim;
    private boolean roaming;

    /**
     * Each setter stores its argument unchanged and none checks range or null, so a value is kept
     * exactly as the caller passed it.
     */
    public void setLAC(int lAC) {
        this.lAC = lAC;
    }

    public void setTAC(int tAC) {
        this.tAC = tAC;
    }

    public void setCellId(long cellId) {
        this.cellId = cellId;
    }

    public void setMCC(int mCC) {
        this.mCC = mCC;
    }

    public void setMNC(int mNC) {
        this.mNC = mNC;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGsmRSSI(Integer gsmRSSI) {
        this.gsmRSSI = gsmRSSI;
    }

    public void setWcdmaRSCP(Integer wcdmaRSCP) {
        this.wcdmaRSCP = wcdmaRSCP;
    }

    public void setLteRSRP(Integer lteRSRP) {
        this.lteRSRP = lteRSRP;
    }

    public void setNrRSRP(Integer nrRSRP) {
        this.nrRSRP = nrRSRP;
    }

    public void setLteRSSNR(Integer lteRSSNR) {
        this.lteRSSNR = lteRSSNR;
    }

    public void setLteCQI(Integer lteCQI) {
        this.lteCQI = lteCQI;
    }

    public void setLteRSRQ(Integer lteRSRQ) {
        this.lteRSRQ = lteRSRQ;
    }

    public void setNrSINR(Integer nrSINR) {
        this.nrSINR = nrSINR;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public void setNetworkOperatorName(String networkOperatorName) {
        this.networkOperatorName = networkOperatorName;
    }

    public void setSimOperator(String simOperator) {
        this.simOperator = simOperator;
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }

    public void setFromCallSim(boolean fromCallSim) {
        this.fromCallSim = fromCallSim;
    }

    public void setFromDataSim(boolean fromDataSim) {
        this.fromDataSim = fromDataSim;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order. A field never set prints as 0, false or null
        // according to its type; an unset lteRSRP, for example, appears as "lteRSRP=null".
        return "SCellInfo{" +
                "lAC=" + lAC +
                ", tAC=" + tAC +
                ", cellId=" + cellId +
                ", mCC=" + mCC +
                ", mNC=" + mNC +
                ", channelNumber=" + channelNumber +
                ", type=" + type +
                ", gsmRSSI=" + gsmRSSI +
                ", wcdmaRSCP=" + wcdmaRSCP +
                ", lteRSRP=" + lteRSRP +
                ", nrRSRP=" + nrRSRP +
                ", lteRSSNR=" + lteRSSNR +
                ", lteCQI=" + lteCQI +
                ", lteRSRQ=" + lteRSRQ +
                ", nrSINR=" + nrSINR +
                ", networkOperator=" + networkOperator +
                ", networkOperatorName=" + networkOperatorName +
                ", simOperator=" + simOperator +
                ", simOperatorName=" + simOperatorName +
                ", fromCallSim=" + fromCallSim +
                ", fromDataSim=" + fromDataSim +
                ", roaming=" + roaming +
                '}';
    }
}

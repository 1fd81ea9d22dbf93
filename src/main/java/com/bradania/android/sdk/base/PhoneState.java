/*
 * Collects a per-subscription snapshot of cellular state from two sources. refresh() polls the
 * TelephonyManager on the caller's thread for operator, SIM, serving-cell and network-type data. A
 * background thread with its own Looper registers a PhoneStateListener whose callbacks fill the
 * call, data-connection, service and signal fields asynchronously. A second thread watches
 * timestamps and, once refresh() has gone uncalled for 30 seconds, unregisters the listener and
 * quits that Looper, so callers must keep calling refresh() to keep signal data coming. Unset
 * numbers hold Integer.MAX_VALUE and unset strings hold null; the JSON, SCellInfo and
 * change-notification methods read these values back.
 */
package com.bradania.android.sdk.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.Model.SCellInfo;
import com.bradania.android.sdk.cell.NetworkTypeGroup;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.SignalRangeValidators;
import com.bradania.android.sdk.subscription.SubscriptionHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * Mutable holder whose public fields are written both by refresh() on the caller's thread and by
 * listener callbacks on the listener thread. Only some fields are volatile, so readers on other
 * threads may see older values of the rest.
 */
public class PhoneState {

    /* ------ FIELDS ------ */
    /* CALLS STATE */
    public int callState = Integer.MAX_VALUE;

    /* DATA CONNECTION STATE */
    public int dataConnectionState = Integer.MAX_VALUE;

    /* SERVICE STATE */
    public int serviceState = Integer.MAX_VALUE;
    /**
     * Text form of the last ServiceState from onServiceStateChanged; volatile because the listener
     * thread writes it while other threads read it.
     */
    public volatile String serviceStateStr = null;

    /* SIGNAL STRENGTH */
    public volatile String signalStrengthStr = null;
    /**
     * Last SignalStrength object delivered to the listener, kept as received; the per-technology
     * fields below are derived from it in onSignalStrengthsChanged.
     */
    public SignalStrength signalStrength = null;

    /* TDSCDMA */
    public int tdscdmaRscp = Integer.MAX_VALUE;
    public int tdscdmaLevel = Integer.MAX_VALUE;

    /* GSM */
    public int gsmRssi = Integer.MAX_VALUE;
    /**
     * GSM values come from the first CellSignalStrengthGsm entry on API 29 and later, or from the
     * legacy getters when networkType counts as 2G. A value that fails its range check stays
     * Integer.MAX_VALUE.
     */
    public int gsmBitErrorRate = Integer.MAX_VALUE;
    public int gsmLevel = Integer.MAX_VALUE;
    public int gsmTimingAdvance = Integer.MAX_VALUE;

    /* CDMA */
    public int cdmaDbm = Integer.MAX_VALUE;
    public int cdmaEcio = Integer.MAX_VALUE;
    /**
     * EVDO SNR is only read on the API 29 path; the legacy path never sets it.
     */
    public int evdoSnr = Integer.MAX_VALUE;
    public int cdmaLevel = Integer.MAX_VALUE;

    /* LTE */
    public int lteRsrp = Integer.MAX_VALUE;
    public int lteRsrq = Integer.MAX_VALUE;
    /**
     * Stored after dividing the platform value by 10 and range-checking the quotient, e.g. a
     * reported 125 becomes 12 by integer division.
     */
    public int lteRssnr = Integer.MAX_VALUE;
    public int lteCqi = Integer.MAX_VALUE;
    /**
     * LTE RSSI, level and timing advance are only read on the API 29 path; on older releases they
     * stay MAX_VALUE.
     */
    public int lteRssi = Integer.MAX_VALUE;
    public int lteLevel = Integer.MAX_VALUE;
    public int lteTimingAdvance = Integer.MAX_VALUE;

    /* WCDMA */
    public int wcdmaRscp = Integer.MAX_VALUE;

    /* 5G */
    public int nrSsSinr = Integer.MAX_VALUE;
    /**
     * 5G values are set only on API 29 and later, from the first CellSignalStrengthNr in the list;
     * SS RSRP falls back to getDbm() when getSsRsrp() fails its check.
     */
    public int nrSsRsrq = Integer.MAX_VALUE;
    public int nrSsRsrp = Integer.MAX_VALUE;
    public int nrCsiSinr = Integer.MAX_VALUE;
    public int nrCsiRsrq = Integer.MAX_VALUE;
    public int nrCsiRsrp = Integer.MAX_VALUE;
    public int nrLevel = Integer.MAX_VALUE;

    /* RAW PARAMETERS */
    public int lteRsrpRaw = Integer.MAX_VALUE;
    /**
     * Raw fields receive the platform value before any range check, so they can hold numbers that
     * the matching validated field rejected.
     */
    public int lteRsrqRaw = Integer.MAX_VALUE;
    public int gsmBitErrorRateRaw = Integer.MAX_VALUE;
    public int gsmRssiRaw = Integer.MAX_VALUE;
    /**
     * Receives getDbm() on API 29 and later, or the ASU-converted legacy GSM reading when
     * networkType counts as 3G.
     */
    public int wcdmaRscpRaw = Integer.MAX_VALUE;

    /* CONNECTION TYPE */
    public String fiveGMode = null;
    /**
     * Either "WIFI" when Wi-Fi is connected or the generation label of networkType; only refresh()
     * sets it.
     */
    public String activeConnectionType = null;

    /* OPERATOR AND PHONE INFO */
    public String phoneTypeStr = null;
    /**
     * Operator and country strings stay null when the manager returns null or an empty string, so
     * after refresh() they never hold an empty string.
     */
    public String networkOperator = null;
    public String networkOperatorName = null;
    public String simOperator = null;
    public String networkCountryIso = null;
    public String simCountryIso = null;
    /**
     * False both when mobile data is off and when isDataEnabled could not be read.
     */
    public boolean dataEnabled = false;

    /* OTHER */
    public int dataState = Integer.MAX_VALUE;
    /**
     * A TelephonyManager NETWORK_TYPE_* value chosen by refresh(). The legacy signal path also
     * reads it to decide which technology the single legacy reading belongs to.
     */
    public int networkType = Integer.MAX_VALUE;
    public int telephonyCallState = Integer.MAX_VALUE;
    public int cellId = Integer.MAX_VALUE;
    /**
     * Channel of the serving cell as found by refresh(), distinct from lastChannelNumber, which
     * comes from the service-state callback.
     */
    public int channelNumber = Integer.MAX_VALUE;

    // [ SERVICE STATE DETAILS ]
    public String duplexMode = null;
    /**
     * ServiceState reports -1 for an unknown channel; that case is stored as Integer.MAX_VALUE to
     * match the other unset fields.
     */
    public int lastChannelNumber = Integer.MAX_VALUE;
    /**
     * Set from ServiceState on API 28 and later; copyFrom gives each copy its own array.
     */
    public int[] cellBandwidths = null;

    // [ Serving CellInfo ]
    public PCellInfo servingCell = null;

    // [ Sim Operator ]
    public String simOperatorName = null;

    // [ PRIVATE ]
    private volatile long updateTime;

    // [ Cell info list ]
    public List<CellInfo> cellInfoList;

    /* TIMES */
    private volatile long callStateTime;
    /**
     * Each callback stamps its own time, but only signalStrengthTime is read, by the timeout
     * thread, to decide when signal fields are stale.
     */
    private volatile long dataConnectionTime;
    private volatile long serviceStateTime;
    private volatile long signalStrengthTime;
    private long snapshotTime;

    /**
     * Per-subscription manager, set at construction or copied; refresh(), the listener and the
     * timeout thread all use it.
     */
    private TelephonyManager telephonyManager;
    /**
     * Set while a listener is registered; startListenerThread checks it so refresh() does not
     * register another listener. The timeout thread clears it after unregistering, which lets the
     * next refresh() start a new one.
     */
    private PhoneStateListener phoneStateListener = null;

    /**
     * Watcher for the current listener; starting a new one interrupts the one held here.
     */
    private Thread timeoutThread = null;
    /**
     * One-slot array so the listener thread can publish its Looper and the timeout thread can
     * later quit it, which ends Looper.loop on that thread.
     */
    final Looper[] listenerLoopers = new Looper[1];

    // [ MULTI-SIM ]
    public int subscriptionId = Integer.MAX_VALUE;
    /**
     * Default subscription read once at construction; MAX_VALUE when the helper returns null.
     */
    public int defaultSubscriptionId = Integer.MAX_VALUE;
    public boolean roaming = false;

    /* PUBLIC API */

    public PhoneState(PhoneState other) {
        // Builds a snapshot that starts no listener or timeout thread of its own. It shares the
        // source's TelephonyManager and SignalStrength references.
        copyFrom(other);
    }

    /**
     * Builds one state per active subscription. When the lookup throws or yields nothing, a single
     * state with subscription id 0 on the default manager is added, so the list is never empty. A
     * failure partway through the loop keeps the states already added and skips that fallback.
     */
    public static List<PhoneState> forAllSubscriptions(Context context) {
        List<PhoneState> states = new ArrayList<>();
        TelephonyManager telephonyManager = SubscriptionHelper.getInstance().getTelephonyManager(context);
        try {
            Set<Integer> activeSubs = SubscriptionHelper.getInstance().getActiveSubIds();
            if (activeSubs != null && !activeSubs.isEmpty()) {
                for (int subId : activeSubs) {
                    // createForSubscriptionId gives a manager bound to that subscription, so each
                    // state's queries and listener concern one SIM.
                    TelephonyManager subTelephonyManager = telephonyManager.createForSubscriptionId(subId);
                    states.add(new PhoneState(subTelephonyManager, subId));
                }
            }
        } catch (Exception e) {
            // Any exception in the lookup or loop is only logged, under the assumption that the
            // permission is missing.
            EDebug.l("No READ_PHONE_STATE permission");
        }
        if (states.isEmpty()) {
            states.add(new PhoneState(telephonyManager, 0));
        }
        return states;
    }

    /**
     * Queries nothing and starts no thread; refresh() must be called to fill the fields and start
     * the listener.
     */
    public PhoneState(TelephonyManager telephonyManager, int subId) {
        this.telephonyManager = telephonyManager;
        this.subscriptionId = subId;
        Integer defaultSubId = SubscriptionHelper.getInstance().getDefaultSubId();
        this.defaultSubscriptionId = defaultSubId != null ? defaultSubId : Integer.MAX_VALUE;
    }

    /**
     * Clears the polled fields, then refills them from the manager and the cell list. Listener-fed
     * fields such as signals, call state, duplex mode and bandwidths are not cleared here. It also
     * starts the listener if none is registered and records updateTime, which keeps the timeout
     * thread from stopping the listener.
     */
    public void refresh(Context context) {
        // Resetting first means a value the manager no longer reports falls back to null or
        // MAX_VALUE instead of keeping the previous refresh's value.
        simOperatorName = null;
        networkOperatorName = null;
        simCountryIso = null;
        networkCountryIso = null;
        simOperator = null;
        networkOperator = null;
        phoneTypeStr = null;
        fiveGMode = null;
        activeConnectionType = null;
        dataState = Integer.MAX_VALUE;
        channelNumber = Integer.MAX_VALUE;
        cellId = Integer.MAX_VALUE;
        telephonyCallState = Integer.MAX_VALUE;
        networkType = Integer.MAX_VALUE;
        cellInfoList = null;
        roaming = false;
        dataEnabled = false;

        TelephonyManager telephonyManager = this.telephonyManager;
        // Checked once and passed down, so call-state events are requested only if the permission
        // was present when the listener was registered.
        boolean readPhoneStatePermission = CommonUtils.hasPermission(context, android.Manifest.permission.READ_PHONE_STATE);
        // Written before the listener starts, so the timeout thread's 30-second window counts from
        // this call.
        updateTime = System.currentTimeMillis();

        // [ START LISTENER THREAD ]
        startListenerThread(readPhoneStatePermission);

        // [ GET DATA ]
        dataState = telephonyManager.getDataState();
        // getCallState and isDataEnabled may throw without the permission; an exception from the
        // first also skips the second, and both fields keep their reset values.
        try {
            telephonyCallState = telephonyManager.getCallState();
            dataEnabled = telephonyManager.isDataEnabled();
        } catch (Exception ignored) {
            EDebug.l("READ_PHONE_STATE permission required");
        }
        // The cell list is fetched once, stored for later JSON output, and reused below to pick
        // the serving cell.
        cellInfoList = PCellInfo.fetchAllCellInfo(context, telephonyManager);

        // Each getter is called once to test and again to store; only non-null, non-empty results
        // replace the null set above.
        if (telephonyManager.getNetworkOperator() != null && !telephonyManager.getNetworkOperator().isEmpty())
            networkOperator = telephonyManager.getNetworkOperator();

        if (telephonyManager.getNetworkOperatorName() != null && !telephonyManager.getNetworkOperatorName().isEmpty())
            networkOperatorName = telephonyManager.getNetworkOperatorName();

        if (telephonyManager.getSimOperator() != null && !telephonyManager.getSimOperator().isEmpty())
            simOperator = telephonyManager.getSimOperator();

        if (telephonyManager.getSimOperatorName() != null && !telephonyManager.getSimOperatorName().isEmpty())
            simOperatorName = telephonyManager.getSimOperatorName();

        if (telephonyManager.getNetworkCountryIso() != null && !telephonyManager.getNetworkCountryIso().isEmpty())
            networkCountryIso = telephonyManager.getNetworkCountryIso();

        if (telephonyManager.getSimCountryIso() != null && !telephonyManager.getSimCountryIso().isEmpty())
            simCountryIso = telephonyManager.getSimCountryIso();

        // Roaming comes from the CommonUtils helper rather than a direct manager call, and is
        // reset to false at the start of each refresh.
        roaming = CommonUtils.isRoaming(context, telephonyManager);

        // Maps the phone-type constant to a label; any other value becomes "UNKNOWN_" followed by
        // the number, e.g. "UNKNOWN_7".
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
            phoneTypeStr = "NONE";
        else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
            phoneTypeStr = "GSM";
        else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
            phoneTypeStr = "CDMA";
        else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_SIP)
            phoneTypeStr = "SIP";
        else phoneTypeStr = "UNKNOWN_" + telephonyManager.getPhoneType();

        // The registered cell from the fetched list, or null when there is none; cellId and
        // channelNumber then stay MAX_VALUE.
        servingCell = PCellInfo.fromRegistered(this.cellInfoList);

        if (this.servingCell != null) {
            // The serving cell's id is cast to int to fit the field.
            cellId = (int) this.servingCell.getCellId();
            channelNumber = this.servingCell.getChannelNumber();
        }

        // [ NETWORK TYPE ]
        if (servingCell != null && servingCell.getType() != null) {
            // Serving-cell branch: the cell's type string picks the network type, and the data
            // network type can override it.
            String type = servingCell.getType();

            // Read before the type checks so the IWLAN case can take precedence over any cell
            // type.
            Integer dataNT = CommonUtils.getDataNetworkType(context, this.telephonyManager);
            // A data network type of 18, marked as IWLAN, wins over the cell's own type.
            if (dataNT != null && dataNT == 18 /*NETWORK_TYPE_IWLAN*/) {
                networkType = 18;
            } else if (type.contentEquals("Gsm"))
                networkType = TelephonyManager.NETWORK_TYPE_GPRS;
            else if (type.contentEquals("Cdma"))
                networkType = TelephonyManager.NETWORK_TYPE_CDMA;
            else if (type.contentEquals("Tdscdma"))
                networkType = TelephonyManager.NETWORK_TYPE_TD_SCDMA;
            else if (type.contentEquals("Wcdma"))
                networkType = TelephonyManager.NETWORK_TYPE_UMTS;
            else if (type.contentEquals("Lte")) {
                // An LTE serving cell is reported as NR whenever getNr5gState returns a non-null
                // state, and fiveGMode records the mode derived from that state.
                networkType = TelephonyManager.NETWORK_TYPE_LTE;
                Integer nrState = CommonUtils.getNr5gState(context, this.telephonyManager);
                if (nrState != null) {
                    fiveGMode = CommonUtils.getNrMode(nrState);
                    networkType = TelephonyManager.NETWORK_TYPE_NR;
                }
            } else if (type.contentEquals("Nr")) {
                // A type string matching none of these cases leaves networkType at MAX_VALUE.
                networkType = TelephonyManager.NETWORK_TYPE_NR;
            }

            // Wi-Fi takes precedence for the connection label only; networkType keeps the cellular
            // value.
            if (CommonUtils.isWifiConnected(context)) {
                activeConnectionType = "WIFI";
            } else {
                // The generation label stored here comes from the same helper that toJson uses for
                // the NetworkType key.
                activeConnectionType = CommonUtils.getGenerationName(networkType);
            }
        } else {
            // No serving cell: fall back to getNetworkType. Any exception sets MAX_VALUE, which
            // makes the data-network-type retry below run.
            try {
                networkType = telephonyManager.getNetworkType();

                if (CommonUtils.is4G(networkType)) {
                    Integer nrState = CommonUtils.getNr5gState(context, this.telephonyManager);
                    if (nrState != null) {
                        // As in the serving-cell branch, the NR state sets fiveGMode and
                        // networkType is mapped to NETWORK_TYPE_NR.
                        fiveGMode = CommonUtils.getNrMode(nrState);
                        networkType = TelephonyManager.NETWORK_TYPE_NR;
                    }
                }
            } catch (Exception ignored) {
                networkType = Integer.MAX_VALUE;
            }
            // Unknown or failed lookups retry with the data network type. For example, if
            // getNetworkType threw and the data network type is NETWORK_TYPE_LTE, networkType ends
            // as NETWORK_TYPE_LTE.
            if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN || networkType == Integer.MAX_VALUE) {
                Integer dataNetworkType = CommonUtils.getDataNetworkType(context, this.telephonyManager);

                // The values 100 and 101, as well as NETWORK_TYPE_NR itself, are passed to
                // getNrMode for fiveGMode and then collapsed to NETWORK_TYPE_NR.
                if (dataNetworkType != null
                        && (dataNetworkType == 100 || dataNetworkType == 101 || dataNetworkType == TelephonyManager.NETWORK_TYPE_NR)) {
                    fiveGMode = CommonUtils.getNrMode(dataNetworkType);
                    dataNetworkType = TelephonyManager.NETWORK_TYPE_NR;
                }

                // A null data network type ends as NETWORK_TYPE_UNKNOWN, not MAX_VALUE.
                networkType = dataNetworkType != null ? dataNetworkType : TelephonyManager.NETWORK_TYPE_UNKNOWN;
            }

            if (CommonUtils.isWifiConnected(context)) {
                activeConnectionType = "WIFI";
            } else activeConnectionType = CommonUtils.getGenerationName(networkType);
        }
    }

    /**
     * Puts every listener-derived signal field, raw ones included, back to Integer.MAX_VALUE. It
     * runs at the start of each signal callback, so a technology absent from the new reading does
     * not keep an old value, and again from the timeout thread when readings go stale. Call,
     * service, duplex and bandwidth fields are left alone.
     */
    public void resetSignalStrengths() {
        /* GSM */
        gsmTimingAdvance = Integer.MAX_VALUE;
        gsmLevel = Integer.MAX_VALUE;
        gsmBitErrorRate = Integer.MAX_VALUE;
        gsmRssi = Integer.MAX_VALUE;

        /* WCDMA RAW */
        wcdmaRscpRaw = Integer.MAX_VALUE;
    
        /* RAW PARAMETERS */
        gsmRssiRaw = Integer.MAX_VALUE;
        gsmBitErrorRateRaw = Integer.MAX_VALUE;
        lteRsrqRaw = Integer.MAX_VALUE;
        lteRsrpRaw = Integer.MAX_VALUE;

        /* 5G */
        nrSsSinr = Integer.MAX_VALUE;
        nrSsRsrq = Integer.MAX_VALUE;
        nrSsRsrp = Integer.MAX_VALUE;
        nrCsiSinr = Integer.MAX_VALUE;
        nrCsiRsrq = Integer.MAX_VALUE;
        nrCsiRsrp = Integer.MAX_VALUE;
        nrLevel = Integer.MAX_VALUE;

        /* LTE */
        lteTimingAdvance = Integer.MAX_VALUE;
        lteLevel = Integer.MAX_VALUE;
        lteRssi = Integer.MAX_VALUE;
        lteCqi = Integer.MAX_VALUE;
        lteRssnr = Integer.MAX_VALUE;
        lteRsrq = Integer.MAX_VALUE;
        lteRsrp = Integer.MAX_VALUE;

        /* TDSCDMA */
        tdscdmaLevel = Integer.MAX_VALUE;
        tdscdmaRscp = Integer.MAX_VALUE;

        /* CDMA */
        cdmaLevel = Integer.MAX_VALUE;
        evdoSnr = Integer.MAX_VALUE;
        cdmaEcio = Integer.MAX_VALUE;
        cdmaDbm = Integer.MAX_VALUE;

        /* WCDMA */
        wcdmaRscp = Integer.MAX_VALUE;
    }

    /**
     * Construct JSON object for JSON API
     *
     * @param sSs object that receives this state under "subId_&lt;id&gt;"
     * @return JSONObject
     */
    public JSONObject toJson(JSONObject sSs) {
        // Same output as toJsonWithCellList without the serving and neighbour cell list.
        return toJsonWithCellList(sSs, false);
    }

    /**
     * @param sSs object that receives this state under "subId_&lt;id&gt;"
     * @return JSONObject
     */
    public JSONObject toJsonWithCellList(JSONObject sSs, boolean withCellsList) {
        // Returns null only when no target is given; otherwise it returns the same object passed
        // in, even when serialization fails partway.
        if (sSs == null)
            return null;

        // Keys are added only for set values, so an absent key means unknown rather than a
        // sentinel number.
        JSONObject ss = new JSONObject();
        try {
            String generationName = CommonUtils.getGenerationName(networkType);

            if (servingCell != null) {
                if (servingCell.bands != null && servingCell.bands.length > 0) {
                    // Bands are joined with '|' and the trailing separator is cut off; e.g. bands
                    // {3, 7} build "3|7|" of length 4, and substring(0, 3) gives "3|7".
                    StringBuilder bands = new StringBuilder();
                    for (int band : servingCell.bands) {
                        bands.append(band + "|");
                    }
                    ss.put("Bands", bands.toString().substring(0, bands.length() - 1));
                }

                // The numeric MCC and MNC are preferred; the string form is used only when the
                // number is MAX_VALUE.
                if (servingCell.getMcc() != Integer.MAX_VALUE)
                    ss.put("MCC", servingCell.getMcc());
                else if (servingCell.getMccStr() != null)
                    ss.put("MCC", servingCell.getMccStr());
                if (servingCell.getMnc() != Integer.MAX_VALUE)
                    ss.put("MNC", servingCell.getMnc());
                else if (servingCell.getMncStr() != null)
                    ss.put("MNC", servingCell.getMncStr());
                if (servingCell.getLac() != Integer.MAX_VALUE)
                    ss.put("LAC", servingCell.getLac());
                if (servingCell.getTac() != Integer.MAX_VALUE)
                    ss.put("TAC", servingCell.getTac());
            }

            if (cellId != Integer.MAX_VALUE)
                ss.put("CellID", cellId);
            // When the generation label is empty, the NetworkType key is left out.
            if (!generationName.isEmpty())
                ss.put("NetworkType", generationName);
            if (fiveGMode != null && !fiveGMode.isEmpty())
                ss.put("5GMode", fiveGMode);
            if (activeConnectionType != null && !activeConnectionType.isEmpty())
                ss.put("ActiveConnType", activeConnectionType);
            if (channelNumber != Integer.MAX_VALUE)
                ss.put("ChNumber", channelNumber);
            // Bandwidths are written as Arrays.toString text such as "[20000, 10000]", not as a
            // JSON array.
            if (cellBandwidths != null && cellBandwidths.length > 0)
                ss.put("CellBandwidths", Arrays.toString(cellBandwidths));

            if (networkOperator != null && !networkOperator.isEmpty())
                ss.put("NetworkOperator", networkOperator);
            if (networkOperatorName != null && !networkOperatorName.isEmpty())
                ss.put("NetworkOperatorName", networkOperatorName);
            if (simOperator != null && !simOperator.isEmpty())
                ss.put("SimOperator", simOperator);
            if (networkCountryIso != null && !networkCountryIso.isEmpty())
                ss.put("NetworkCountryIso", networkCountryIso);
            if (simCountryIso != null && !simCountryIso.isEmpty())
                ss.put("SimCountryIso", simCountryIso);
            if (phoneTypeStr != null && !phoneTypeStr.isEmpty())
                ss.put("PhoneType", phoneTypeStr);
            if (duplexMode != null && !duplexMode.isEmpty())
                ss.put("DuplexMode", duplexMode);
            // Roaming is always written, even when false, unlike the optional keys above.
            ss.put("Roaming", roaming);

            // Optional cell list. Any failure inside it only drops CellList and leaves the rest of
            // this subscription's entry intact.
            if (withCellsList)
                try {
                    JSONObject cellsList = new JSONObject();
                    // The serving cell is recomputed from cellInfoList rather than read from the
                    // field, and this local shadows the field inside the block.
                    PCellInfo servingCell = PCellInfo.fromRegistered(cellInfoList);
                    List<PCellInfo> neighbours = PCellInfo.fromNeighbours(cellInfoList);

                    if (servingCell != null) {
                        // Servers holds one entry keyed "0", matching the numbered-object layout
                        // used for Neighbours.
                        cellsList.put("Servers", new JSONObject().put("0", servingCell.toJson(true)));
                    }

                    if (neighbours != null && !neighbours.isEmpty()) {
                        JSONObject nt = new JSONObject();
                        int counter = 0;
                        for (PCellInfo cellInfo : neighbours)
                            nt.put((counter++) + "", cellInfo.toJson(true));
                        cellsList.put("Neighbours", nt);
                    }

                    ss.put("CellList", cellsList);
                } catch (Exception ignored) {
                }

            // Each state stores itself under its own subscription key, so calling this for several
            // states with one object gathers all SIMs together; a repeated id overwrites the
            // earlier entry.
            sSs.put("subId_" + subscriptionId, ss);
        } catch (Exception e) {
            // Because the put above is the last step, a failure leaves no entry for this
            // subscription in the target.
            return sSs;
        }
        return sSs;
    }

    /* INTERNAL IMPLEMENTATION */

    private void listenForStates(boolean readPhoneStatePermission) {
        // Created on the listener thread after Looper.prepare, so the callbacks run on that
        // thread's Looper. Each callback stamps its time field before updating state.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                super.onCallStateChanged(state, phoneNumber);
                callStateTime = System.currentTimeMillis();

                try {
                    callState = state;
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }

            @Override
            public void onDataConnectionStateChanged(int dataConnectionState) {
                super.onDataConnectionStateChanged(dataConnectionState);
                dataConnectionTime = System.currentTimeMillis();
                try {
                    PhoneState.this.dataConnectionState = dataConnectionState;
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
                serviceStateTime = System.currentTimeMillis();
                try {
                    // The text form is stored before the numeric state, so both describe the same
                    // ServiceState.
                    serviceStateStr = serviceState.toString();
                    PhoneState.this.serviceState = serviceState.getState();
                    // Duplex mode, channel and bandwidths need API 28; on older releases they keep
                    // whatever values they had.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (serviceState.getDuplexMode() == ServiceState.DUPLEX_MODE_FDD) {
                            duplexMode = "FDD";
                        } else if (serviceState.getDuplexMode() == ServiceState.DUPLEX_MODE_TDD) {
                            duplexMode = "TDD";
                        } else duplexMode = null;
                        lastChannelNumber = serviceState.getChannelNumber() == -1 ? Integer.MAX_VALUE : serviceState.getChannelNumber();
                        cellBandwidths = serviceState.getCellBandwidths();
                    }
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                signalStrengthTime = System.currentTimeMillis();
                // Clearing first means a technology missing from this update reads as MAX_VALUE
                // instead of an older value.
                resetSignalStrengths();

                try {
                    signalStrengthStr = signalStrength.toString();
                    PhoneState.this.signalStrength = signalStrength;

                    /* SDK 29+ */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        /* Access data by SDK 29 API */
                        List<CellSignalStrength> cellStrengthList = signalStrength.getCellSignalStrengths();
                        // One flag per technology: only the first entry of each type in the list
                        // is used, and later entries of that type are ignored.
                        boolean wasFiveGSignalInfoSet = false;
                        boolean wasLteSignalInfoSet = false;
                        boolean wasWcdmaSignalInfoSet = false;
                        boolean wasCDMASignalInfoSet = false;
                        boolean wasTDSCDMASignalInfoSet = false;
                        boolean wasGSMSignalInfoSet = false;

                        for (CellSignalStrength cellSignalStrength : cellStrengthList) {
                            if (cellSignalStrength instanceof CellSignalStrengthNr && !wasFiveGSignalInfoSet) {
                                CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) cellSignalStrength;
                                // [ NR SS SINR ]
                                if (SignalRangeValidators.CellSignalRanges.validRssnr(cellSignalStrengthNr.getSsSinr()) != null) {
                                    nrSsSinr = cellSignalStrengthNr.getSsSinr();
                                }
                                // [ NR SS RSRQ ]
                                if (SignalRangeValidators.CellSignalRanges.validRsrq(cellSignalStrengthNr.getSsRsrq()) != null) {
                                    nrSsRsrq = cellSignalStrengthNr.getSsRsrq();
                                }
                                // [ NR SS RSRP ]
                                if (SignalRangeValidators.CellSignalRanges.validRsrp(cellSignalStrengthNr.getSsRsrp()) != null) {
                                    nrSsRsrp = cellSignalStrengthNr.getSsRsrp();
                                } else if (SignalRangeValidators.CellSignalRanges.validRsrp(cellSignalStrengthNr.getDbm()) != null) {
                                    nrSsRsrp = cellSignalStrengthNr.getDbm();
                                }
                                // [ NR CSI SINR ]
                                if (SignalRangeValidators.CellSignalRanges.validPciRssnr(cellSignalStrengthNr.getCsiSinr()) != null) {
                                    nrCsiSinr = cellSignalStrengthNr.getCsiSinr();
                                }
                                // [ NR CSI RSRQ ]
                                if (SignalRangeValidators.CellSignalRanges.validPciRsrq(cellSignalStrengthNr.getCsiRsrq()) != null) {
                                    nrCsiRsrq = cellSignalStrengthNr.getCsiRsrq();
                                }
                                // [ NR CSI RSRP ]
                                if (SignalRangeValidators.CellSignalRanges.validRsrp(cellSignalStrengthNr.getCsiRsrp()) != null) {
                                    nrCsiRsrp = cellSignalStrengthNr.getCsiRsrp();
                                }
                                // [ NR LEVEL ]
                                if (SignalRangeValidators.CellSignalRanges.validLevel(cellSignalStrengthNr.getLevel()) != null) {
                                    nrLevel = cellSignalStrengthNr.getLevel();
                                }

                                wasFiveGSignalInfoSet = true;
                            } else if (cellSignalStrength instanceof CellSignalStrengthLte && !wasLteSignalInfoSet) {
                                // Raw RSRP and RSRQ are stored before validation, so the platform
                                // value is kept even when out of range.
                                CellSignalStrengthLte cellSignalStrengthLte = (CellSignalStrengthLte) cellSignalStrength;
                                // [ LTE RSRP RAW ]
                                lteRsrpRaw = cellSignalStrengthLte.getRsrp();
                                // [ LTE RSRQ RAW ]
                                lteRsrqRaw = cellSignalStrengthLte.getRsrq();
                                // [ LTE RSRP ]
                                if (SignalRangeValidators.LteSignalRanges.validRsrp(cellSignalStrengthLte.getRsrp()) != null) {
                                    lteRsrp = cellSignalStrengthLte.getRsrp();
                                } else {
                                    // When RSRP fails its check, the ASU level is converted by
                                    // rsrpIndexToDbm and validated again; if either step gives
                                    // null, the field is set to MAX_VALUE.
                                    Integer lrsZrp = SignalRangeValidators.LteSignalRanges.rsrpIndexToDbm(cellSignalStrengthLte.getAsuLevel());
                                    if (lrsZrp != null)
                                        lrsZrp = SignalRangeValidators.LteSignalRanges.validRsrp(lrsZrp);
                                    lteRsrp = (lrsZrp != null) ? lrsZrp : Integer.MAX_VALUE;
                                }
                                // [ LTE RSRQ ]
                                if (SignalRangeValidators.LteSignalRanges.validRsrq(cellSignalStrengthLte.getRsrq()) != null) {
                                    lteRsrq = cellSignalStrengthLte.getRsrq();
                                }
                                // [ LTE RSSNR (SNR) ]
                                if (SignalRangeValidators.LteSignalRanges.validSnr(cellSignalStrengthLte.getRssnr() / 10) != null) {
                                    // The RSSNR is divided by 10 before validation and storage; a
                                    // reported 75 is stored as 7.
                                    lteRssnr = cellSignalStrengthLte.getRssnr() / 10;
                                }
                                // [ LTE CQI ]
                                if (SignalRangeValidators.LteSignalRanges.validCqi(cellSignalStrengthLte.getCqi()) != null) {
                                    lteCqi = cellSignalStrengthLte.getCqi();
                                }
                                // [ LTE RSSI (dBm) ]
                                if (SignalRangeValidators.LteSignalRanges.validRssi(cellSignalStrengthLte.getRssi()) != null) {
                                    lteRssi = cellSignalStrengthLte.getRssi();
                                }
                                // [ LTE LEVEL ]
                                if (SignalRangeValidators.LteSignalRanges.validLevel(cellSignalStrengthLte.getLevel()) != null) {
                                    lteLevel = cellSignalStrengthLte.getLevel();
                                }
                                // [ LTE TIMING ADVANCE ]
                                if (SignalRangeValidators.LteSignalRanges.validTimingAdvance(cellSignalStrengthLte.getTimingAdvance()) != null) {
                                    lteTimingAdvance = cellSignalStrengthLte.getTimingAdvance();
                                }

                                wasLteSignalInfoSet = true;
                            } else if (cellSignalStrength instanceof CellSignalStrengthWcdma && !wasWcdmaSignalInfoSet) {
                                // getDbm is used as the RSCP. If it fails validDbm, the ASU level
                                // is converted with asuToDbm and checked against the same range.
                                CellSignalStrengthWcdma cellSignalStrengthWcdma = (CellSignalStrengthWcdma) cellSignalStrength;
                                // [ WCDMA RSCP RAW ]
                                wcdmaRscpRaw = cellSignalStrengthWcdma.getDbm();
                                // [ WCDMA RSCP ]
                                if (SignalRangeValidators.SignalStrengthRanges.validDbm(cellSignalStrengthWcdma.getDbm()) != null) {
                                    wcdmaRscp = cellSignalStrengthWcdma.getDbm();
                                } else {
                                    Integer wcdmaZrp = SignalRangeValidators.SignalStrengthRanges.asuToDbm(cellSignalStrengthWcdma.getAsuLevel());
                                    if (wcdmaZrp != null)
                                        wcdmaZrp = SignalRangeValidators.SignalStrengthRanges.validDbm(wcdmaZrp);
                                    wcdmaRscp = (wcdmaZrp != null) ? wcdmaZrp : Integer.MAX_VALUE;
                                }

                                wasWcdmaSignalInfoSet = true;
                            } else if (cellSignalStrength instanceof CellSignalStrengthCdma && !wasCDMASignalInfoSet) {
                                // dBm is tried in the order CDMA, EVDO, then the generic getDbm,
                                // taking the first value in range; Ec/Io tries CDMA, then EVDO.
                                CellSignalStrengthCdma cellSignalStrengthCdma = (CellSignalStrengthCdma) cellSignalStrength;

                                // [ CDMA dBm ]
                                if (SignalRangeValidators.SignalQualityRanges.validRssi(cellSignalStrengthCdma.getCdmaDbm()) != null) {
                                    cdmaDbm = cellSignalStrengthCdma.getCdmaDbm();
                                } else if (SignalRangeValidators.SignalQualityRanges.validRssi(cellSignalStrengthCdma.getEvdoDbm()) != null) {
                                    cdmaDbm = cellSignalStrengthCdma.getEvdoDbm();
                                } else if (SignalRangeValidators.SignalQualityRanges.validRssi(cellSignalStrengthCdma.getDbm()) != null) {
                                    cdmaDbm = cellSignalStrengthCdma.getDbm();
                                }

                                // [ CDMA ECIO ]
                                if (SignalRangeValidators.SignalQualityRanges.validSnr(cellSignalStrengthCdma.getCdmaEcio()) != null) {
                                    cdmaEcio = cellSignalStrengthCdma.getCdmaEcio();
                                } else if (SignalRangeValidators.SignalQualityRanges.validSnr(cellSignalStrengthCdma.getEvdoEcio()) != null) {
                                    cdmaEcio = cellSignalStrengthCdma.getEvdoEcio();
                                }

                                // [ EVDO SNR ]
                                if (SignalRangeValidators.SignalQualityRanges.validQuality(cellSignalStrengthCdma.getEvdoSnr()) != null) {
                                    evdoSnr = cellSignalStrengthCdma.getEvdoSnr();
                                }

                                // [ CDMA LEVEL ]
                                if (SignalRangeValidators.SignalQualityRanges.validLevel(cellSignalStrengthCdma.getLevel()) != null) {
                                    cdmaLevel = cellSignalStrengthCdma.getLevel();
                                }

                                wasCDMASignalInfoSet = true;
                            } else if (cellSignalStrength instanceof CellSignalStrengthTdscdma && !wasTDSCDMASignalInfoSet) {
                                // RSCP falls back to getDbm when getRscp is out of range.
                                CellSignalStrengthTdscdma cellSignalStrengthCdscdma = (CellSignalStrengthTdscdma) cellSignalStrength;
                                // [ TDSCDMA RSCP ]
                                if (SignalRangeValidators.BasicSignalRanges.validDbm(cellSignalStrengthCdscdma.getRscp()) != null) {
                                    tdscdmaRscp = cellSignalStrengthCdscdma.getRscp();
                                } else if (SignalRangeValidators.BasicSignalRanges.validDbm(cellSignalStrengthCdscdma.getDbm()) != null) {
                                    tdscdmaRscp = cellSignalStrengthCdscdma.getDbm();
                                }
                                // [ TDSCDMA LEVEL ]
                                if (SignalRangeValidators.BasicSignalRanges.validLevel(cellSignalStrengthCdscdma.getLevel()) != null) {
                                    tdscdmaLevel = cellSignalStrengthCdscdma.getLevel();
                                }

                                wasTDSCDMASignalInfoSet = true;
                            } else if (cellSignalStrength instanceof CellSignalStrengthGsm && !wasGSMSignalInfoSet) {
                                // Raw RSSI and bit error rate are stored unchecked before the
                                // validated copies below.
                                CellSignalStrengthGsm cellSignalStrengthGsm = (CellSignalStrengthGsm) cellSignalStrength;
                                // [ GSM RSSI RAW ]
                                gsmRssiRaw = cellSignalStrengthGsm.getDbm();
                                // [ GSM BER RAW ]
                                gsmBitErrorRateRaw = cellSignalStrengthGsm.getBitErrorRate();
                                // [ GSM RSSI ]
                                if (SignalRangeValidators.GsmSignalRanges.validDbm(cellSignalStrengthGsm.getDbm()) != null) {
                                    gsmRssi = cellSignalStrengthGsm.getDbm();
                                } else {
                                    // When getDbm is out of range, the ASU level is converted to
                                    // dBm and validated; if either step gives null, the field is
                                    // MAX_VALUE.
                                    Integer gsmZrp = SignalRangeValidators.GsmSignalRanges.asuToDbm(cellSignalStrengthGsm.getAsuLevel());
                                    if (gsmZrp != null)
                                        gsmZrp = SignalRangeValidators.GsmSignalRanges.validDbm(gsmZrp);
                                    gsmRssi = (gsmZrp != null) ? gsmZrp : Integer.MAX_VALUE;
                                }
                                // [ GSM BER ]
                                if (SignalRangeValidators.GsmSignalRanges.validBitErrorRate(cellSignalStrengthGsm.getBitErrorRate()) != null) {
                                    gsmBitErrorRate = cellSignalStrengthGsm.getBitErrorRate();
                                }
                                // [ GSM LEVEL ]
                                if (SignalRangeValidators.GsmSignalRanges.validLevel(cellSignalStrengthGsm.getLevel()) != null) {
                                    gsmLevel = cellSignalStrengthGsm.getLevel();
                                }
                                // [ GSM TIMING ADVANCE ]
                                if (SignalRangeValidators.GsmSignalRanges.validTimingAdvance(cellSignalStrengthGsm.getTimingAdvance()) != null) {
                                    gsmTimingAdvance = cellSignalStrengthGsm.getTimingAdvance();
                                }

                                wasGSMSignalInfoSet = true;
                            }
                        }
                    } else {
                        // Before API 29, one GSM signal value is converted from ASU to dBm and,
                        // depending on the generation of networkType from the last refresh(),
                        // stored as GSM RSSI or WCDMA RSCP. LTE values come from getters found by
                        // reflection, so the mapping depends on refresh() having run.
                        Integer gsmZrp = SignalRangeValidators.GsmSignalRanges.asuToDbm(signalStrength.getGsmSignalStrength());
                        // A failed conversion becomes MAX_VALUE, and that is what the raw fields
                        // below then receive.
                        if (gsmZrp == null) gsmZrp = Integer.MAX_VALUE;

                        if (CommonUtils.is2G(PhoneState.this.networkType)) {
                            /* GSM */
                            gsmRssiRaw = gsmZrp;
                            gsmBitErrorRate = signalStrength.getGsmBitErrorRate();
                            gsmRssi = (SignalRangeValidators.GsmSignalRanges.validDbm(gsmZrp) != null) ? gsmZrp : Integer.MAX_VALUE;
                            gsmBitErrorRate = SignalRangeValidators.GsmSignalRanges.validBitErrorRate(signalStrength.getGsmBitErrorRate()) == null ? Integer.MAX_VALUE : signalStrength.getGsmBitErrorRate();

                            /* CDMA */
                            cdmaDbm = SignalRangeValidators.SignalQualityRanges.validRssi(signalStrength.getCdmaDbm()) == null ? Integer.MAX_VALUE : signalStrength.getCdmaDbm();
                            // In the 2G branch, CDMA dBm and Ec/Io are also read from the legacy
                            // getters and range-checked.
                            cdmaEcio = SignalRangeValidators.SignalQualityRanges.validSnr(signalStrength.getCdmaEcio()) != null ? signalStrength.getCdmaEcio() : Integer.MAX_VALUE;
                        } else if (CommonUtils.is3G(PhoneState.this.networkType)) {
                            /* WCDMA */
                            wcdmaRscpRaw = gsmZrp;
                            // Only a value passing validDbm reaches wcdmaRscp; otherwise it keeps
                            // the MAX_VALUE set by the reset.
                            if (SignalRangeValidators.SignalStrengthRanges.validDbm(gsmZrp) != null) {
                                wcdmaRscp = gsmZrp;
                            }
                        } else if (CommonUtils.is4G(PhoneState.this.networkType)) {
                            /* LTE */
                            Integer lteZrp;
                            // The LTE getters are looked up by name and invoked by reflection. Any
                            // failure, including a missing method, stops the remaining LTE reads
                            // but keeps the values already set.
                            try {
                                Class signalStrengthClass = signalStrength.getClass();
                                Method getLteRsrp = signalStrengthClass.getMethod("getLteRsrp");
                                lteZrp = (Integer) getLteRsrp.invoke(signalStrength);
                                lteRsrpRaw = lteZrp;
                                if (SignalRangeValidators.LteSignalRanges.validRsrp(lteZrp) != null) {
                                    lteRsrp = lteZrp;
                                }

                                Method lteRsrqM = signalStrengthClass.getMethod("getLteRsrq");
                                lteZrp = (Integer) lteRsrqM.invoke(signalStrength);
                                lteRsrqRaw = lteZrp;
                                if (SignalRangeValidators.LteSignalRanges.validRsrq(lteZrp) != null) {
                                    lteRsrq = lteZrp;
                                }

                                Method lteRssnrM = signalStrengthClass.getMethod("getLteRssnr");
                                lteZrp = (Integer) lteRssnrM.invoke(signalStrength);
                                // RSSNR is scaled by 10 here as well, e.g. 140 becomes 14 before
                                // the range check.
                                lteZrp = lteZrp / 10;
                                if (SignalRangeValidators.LteSignalRanges.validSnr(lteZrp) != null) {
                                    lteRssnr = lteZrp;
                                }

                                Method lteCqiM = signalStrengthClass.getMethod("getLteCqi");
                                lteZrp = (Integer) lteCqiM.invoke(signalStrength);
                                if (SignalRangeValidators.LteSignalRanges.validCqi(lteZrp) != null) {
                                    lteCqi = lteZrp;
                                }
                            } catch (Throwable e) {
                                EDebug.l(e);
                            }
                        }
                    }
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }
        };

        // Signal strengths are always requested; call state only with READ_PHONE_STATE
        int eventsToListen = PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                | PhoneStateListener.LISTEN_SERVICE_STATE
                | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;

        // Call-state events are added only when READ_PHONE_STATE was granted.
        if (readPhoneStatePermission) {
            eventsToListen |= PhoneStateListener.LISTEN_CALL_STATE;
        }

        try {
            // The timeout thread starts only after listen() returns. If listen() throws, no
            // timeout thread runs and phoneStateListener stays non-null, so startListenerThread
            // keeps returning early.
            telephonyManager.listen(phoneStateListener, eventsToListen);
            startTimeoutThread();
        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    /**
     * Polls the staleness checks in a loop. The finally block unregisters with LISTEN_NONE, clears
     * phoneStateListener so the next refresh() starts a fresh listener thread, and quits that
     * thread's Looper.
     */
    private void startTimeoutThread() {
        if (this.timeoutThread != null) this.timeoutThread.interrupt();
        this.timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Thread.interrupted also clears the flag, so an interrupt from
                        // startTimeoutThread ends this loop at its next pass.
                        if (Thread.interrupted()) break;

                        CommonUtils.sleep(1000);

                        // Two independent staleness checks: refreshStale is measured from the last
                        // refresh() call, and signalStale from the last signal callback. Either one
                        // clears the signal values so that stale readings are not reported as
                        // current. Only refreshStale stops the thread, so a listener that has gone
                        // quiet while refresh() is still being called keeps running with empty
                        // signal fields.
                        boolean refreshStale = System.currentTimeMillis() - updateTime >= 30000;
                        boolean signalStale = System.currentTimeMillis() - signalStrengthTime >= 30000;

                        if (refreshStale || signalStale)
                            resetSignalStrengths();

                        // [ Stop listening once the state has not been refreshed for 30 seconds ]
                        if (refreshStale) break;
                    }
                } catch (Exception e) {
                    EDebug.l(e);
                } finally {
                    // Runs on normal exit and after an exception alike, so the listener is
                    // released either way.
                    if (telephonyManager != null && phoneStateListener != null) {
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                        phoneStateListener = null;
                        listenerLoopers[0].quit();
                    }
                }
            }
        });
        this.timeoutThread.setName("PStateListenerTimeoutThread");
        this.timeoutThread.start();
    }

    /**
     * Copies the public snapshot fields and the manager reference. cellInfoList and cellBandwidths
     * get new containers, while the CellInfo elements, SignalStrength object and TelephonyManager
     * are shared. The listener, threads and callback timestamps are not copied, so the copy never
     * updates itself.
     */
    public void copyFrom(PhoneState other) {
        simOperatorName = other.simOperatorName;
        callState = other.callState;
        dataConnectionState = other.dataConnectionState;
        serviceState = other.serviceState;
        this.signalStrengthStr = other.signalStrengthStr;
        signalStrength = other.signalStrength;
        serviceStateStr = other.serviceStateStr;
        tdscdmaLevel = other.tdscdmaLevel;
        tdscdmaRscp = other.tdscdmaRscp;
        gsmTimingAdvance = other.gsmTimingAdvance;
        gsmLevel = other.gsmLevel;
        gsmRssi = other.gsmRssi;
        gsmBitErrorRate = other.gsmBitErrorRate;
        cdmaDbm = other.cdmaDbm;
        cdmaEcio = other.cdmaEcio;
        evdoSnr = other.evdoSnr;
        cdmaLevel = other.cdmaLevel;
        lteRsrp = other.lteRsrp;
        lteRsrq = other.lteRsrq;
        lteRssnr = other.lteRssnr;
        lteCqi = other.lteCqi;
        lteTimingAdvance = other.lteTimingAdvance;
        lteLevel = other.lteLevel;
        lteRssi = other.lteRssi;
        wcdmaRscp = other.wcdmaRscp;
        nrSsSinr = other.nrSsSinr;
        nrSsRsrq = other.nrSsRsrq;
        nrSsRsrp = other.nrSsRsrp;
        nrCsiSinr = other.nrCsiSinr;
        nrCsiRsrq = other.nrCsiRsrq;
        nrCsiRsrp = other.nrCsiRsrp;
        nrLevel = other.nrLevel;
        lteRsrpRaw = other.lteRsrpRaw;
        lteRsrqRaw = other.lteRsrqRaw;
        gsmBitErrorRateRaw = other.gsmBitErrorRateRaw;
        gsmRssiRaw = other.gsmRssiRaw;
        wcdmaRscpRaw = other.wcdmaRscpRaw;
        fiveGMode = other.fiveGMode;
        activeConnectionType = other.activeConnectionType;
        phoneTypeStr = other.phoneTypeStr;
        networkOperator = other.networkOperator;
        networkOperatorName = other.networkOperatorName;
        simOperator = other.simOperator;
        networkCountryIso = other.networkCountryIso;
        simCountryIso = other.simCountryIso;
        try {
            // A null source list makes the ArrayList constructor throw NullPointerException, which
            // is caught here to give a null list.
            cellInfoList = new ArrayList<>(other.cellInfoList);
        } catch (Exception e) {
            cellInfoList = null;
        }
        dataEnabled = other.dataEnabled;
        dataState = other.dataState;
        networkType = other.networkType;
        telephonyCallState = other.telephonyCallState;
        cellId = other.cellId;
        channelNumber = other.channelNumber;
        duplexMode = other.duplexMode;
        lastChannelNumber = other.lastChannelNumber;
        int[] cellBandwidths = other.cellBandwidths;
        // When the source has no bandwidths, the target's existing array is left as it was.
        if (cellBandwidths != null) {
            this.cellBandwidths = Arrays.copyOf(cellBandwidths, cellBandwidths.length);
        }
        servingCell = PCellInfo.copy(other.servingCell);
        subscriptionId = other.subscriptionId;
        defaultSubscriptionId = other.defaultSubscriptionId;
        snapshotTime = other.snapshotTime;
        roaming = other.roaming;
        telephonyManager = other.telephonyManager;
    }

    /**
     * Compares cell id, network-type group, channel number and connection label. On the first
     * difference, in that order, it broadcasts one state code and returns true. A label counts as
     * changed only when both are non-null, so a change from null to "WIFI" is not reported.
     */
    public static boolean notifyIfChanged(Context context, PhoneState old, PhoneState upd) {
        // Network types that isSameType treats as one group do not count as a change.
        NetworkTypeGroup oldT = new NetworkTypeGroup(old.networkType);
        NetworkTypeGroup newT = new NetworkTypeGroup(upd.networkType);
        if (upd.cellId != old.cellId || !newT.isSameType(oldT) || upd.channelNumber != old.channelNumber || (upd.activeConnectionType != null && old.activeConnectionType != null && !upd.activeConnectionType.contentEquals(old.activeConnectionType))) {
            Bundle data = new Bundle();
            if (upd.cellId != old.cellId) {
                data.putString("state", "MHT_CID_CHANGED");
            } else if (!newT.isSameType(oldT)) {
                data.putString("state", "MHT_NT_CHANGED");
            } else if (upd.channelNumber != old.channelNumber) {
                data.putString("state", "MHT_CH_NUM_CHANGED");
            } else if (upd.activeConnectionType != null && old.activeConnectionType != null && !upd.activeConnectionType.contentEquals(old.activeConnectionType)) {
                data.putString("state", "MHT_AC_CHANGED");
            }
            CommonUtils.sendStateBroadcast(context, data);
            return true;
        }
        return false;
    }

    /**
     * Returns early while a listener is registered or when there is no manager; otherwise it
     * starts a thread that owns the listener's Looper.
     */
    private void startListenerThread(boolean readPhoneStatePermission) {
        if (phoneStateListener != null)
            return;

        if (telephonyManager == null) {
            EDebug.l("PState::registerListenersForPState: telephonyManager == null");
            return;
        }
        // The thread needs its own Looper because PhoneStateListener callbacks are delivered on
        // the Looper of the thread that created it. Looper.loop blocks until the timeout thread
        // quits it.
        final Thread pStateListenerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // Published before listenForStates, so the timeout thread that listenForStates
                // starts can find it.
                listenerLoopers[0] = Looper.myLooper();
                listenForStates(readPhoneStatePermission);
                Looper.loop();
            }
        });
        // A random number from 0 to 99 distinguishes thread names but does not make them unique.
        pStateListenerThread.setName("PState_Listener_" + (new Random().nextInt(100)));
        pStateListenerThread.start();
    }

    @Override
    public String toString() {
        // Debug text of the fields: the l prefix marks listener-fed values and the t prefix marks
        // values set by refresh(). Both SignalStrength text and the whole cell list are included.
        return "PState{" +
                "lCallState=" + callState +
                ", lDataConnection=" + dataConnectionState +
                ", lServiceState=" + serviceState +
                ", lServiceStateStr='" + serviceStateStr + '\'' +
                ", lSignalStrengthStr='" + signalStrengthStr + '\'' +
                ", lTDSCDMA_RSRP=" + tdscdmaRscp +
                ", lTDSCDMA_LEVEL=" + tdscdmaLevel +
                ", lGSM_RSSI=" + gsmRssi +
                ", lGSM_BER=" + gsmBitErrorRate +
                ", lGSM_LEVEL=" + gsmLevel +
                ", lGSM_TIMING_ADVANCE=" + gsmTimingAdvance +
                ", lCDMA_dBm=" + cdmaDbm +
                ", lCDMA_ECIO=" + cdmaEcio +
                ", lEVDO_SNR=" + evdoSnr +
                ", lCDMA_LEVEL=" + cdmaLevel +
                ", lLTE_RSRP=" + lteRsrp +
                ", lLTE_RSRQ=" + lteRsrq +
                ", lLTE_RSSNR=" + lteRssnr +
                ", lLTE_CQI=" + lteCqi +
                ", lLTE_RSSI=" + lteRssi +
                ", lLTE_LEVEL=" + lteLevel +
                ", lLTE_TIMING_ADVANCE=" + lteTimingAdvance +
                ", lWCDMA_RSCP=" + wcdmaRscp +
                ", lNR_SS_SINR=" + nrSsSinr +
                ", lNR_SS_RSRQ=" + nrSsRsrq +
                ", lNR_SS_RSRP=" + nrSsRsrp +
                ", lNR_CSI_SINR=" + nrCsiSinr +
                ", lNR_CSI_RSRQ=" + nrCsiRsrq +
                ", lNR_CSI_RSRP=" + nrCsiRsrp +
                ", lNR_LEVEL=" + nrLevel +
                ", lLTE_RSRP_RAW=" + lteRsrpRaw +
                ", lLTE_RSRQ_RAW=" + lteRsrqRaw +
                ", lGSM_BER_RAW=" + gsmBitErrorRateRaw +
                ", lGSM_RSSI_RAW=" + gsmRssiRaw +
                ", lWCDMA_RSCP_RAW=" + wcdmaRscpRaw +
                ", t5GMode='" + fiveGMode + '\'' +
                ", tActiveConnection='" + activeConnectionType + '\'' +
                ", tPhoneTypeStr='" + phoneTypeStr + '\'' +
                ", tNetworkOperator='" + networkOperator + '\'' +
                ", tNetworkOperatorName='" + networkOperatorName + '\'' +
                ", tSimOperator='" + simOperator + '\'' +
                ", tNetworkCountryIso='" + networkCountryIso + '\'' +
                ", tSimCountryIso='" + simCountryIso + '\'' +
                ", tCellInfoList=" + cellInfoList +
                ", tIsDataEnabled=" + dataEnabled +
                ", tDataState=" + dataState +
                ", tNetworkType=" + networkType +
                ", tCallState=" + telephonyCallState +
                ", tCellID=" + cellId +
                ", tChNumber=" + channelNumber +
                ", lDuplexMode='" + duplexMode + '\'' +
                ", lChNumber=" + lastChannelNumber +
                ", lCellBandwidths=" + Arrays.toString(cellBandwidths) +
                ", tServingCellInfo=" + servingCell +
                ", subscriptionId=" + subscriptionId +
                ", defaultSubscriptionId=" + defaultSubscriptionId +
                ", tIsRoaming=" + roaming +
                '}';
    }

    /**
     * Builds the public cell model from the serving cell's stored readings and the operator
     * strings, and marks whether this subscription is the default call and data SIM. Without a
     * serving cell, only the operator, SIM-role and roaming fields are set.
     */
    public SCellInfo toSCellInfo() {
        SCellInfo cInfo = new SCellInfo();
        if (servingCell != null) {
            cInfo.setLAC(servingCell.getLac());
            cInfo.setTAC(servingCell.getTac());
            cInfo.setCellId(servingCell.getCellId());
            cInfo.setMCC(servingCell.getMcc());
            cInfo.setMNC(servingCell.getMnc());
            cInfo.setChannelNumber(servingCell.getChannelNumber());
            cInfo.setType(servingCell.getType());
            // Only one primary strength is set, chosen in the order GSM RSSI, WCDMA RSCP, LTE
            // RSRP, NR SS RSRP; the first non-null value wins.
            if (servingCell.getLastGsmRssi() != null)
                cInfo.setGsmRSSI(servingCell.getLastGsmRssi());
            else if (servingCell.getLastWcdmaRscp() != null)
                cInfo.setWcdmaRSCP(servingCell.getLastWcdmaRscp());
            else if (servingCell.getLastLteRsrp() != null)
                cInfo.setLteRSRP(servingCell.getLastLteRsrp());
            else if (servingCell.getLastNrSsRsrp() != null)
                cInfo.setNrRSRP(servingCell.getLastNrSsRsrp());
            // [ LTE + 5G ]
            if (servingCell.getLastLteRssnr() != null)
                cInfo.setLteRSSNR(servingCell.getLastLteRssnr());
            // The quality values below are set independently of the strength chosen above, so an
            // LTE cell can carry both RSRP and CQI.
            if (servingCell.getLastLteCqi() != null)
                cInfo.setLteCQI(servingCell.getLastLteCqi());
            // [ LTE RSRQ ]
            if (servingCell.getLastLteRsrq() != null)
                cInfo.setLteRSRQ(servingCell.getLastLteRsrq());
            if (servingCell.getLastNrSsRsrq() != null)

                cInfo.setLteRSRQ(servingCell.getLastNrSsRsrq());
            // [ 5G ]
            if (servingCell.getLastNrSsSinr() != null)
                cInfo.setNrSINR(servingCell.getLastNrSsSinr());
        }
        cInfo.setNetworkOperator(networkOperator);
        cInfo.setNetworkOperatorName(networkOperatorName);
        cInfo.setSimOperator(simOperator);
        cInfo.setSimOperatorName(simOperatorName);

        SubscriptionHelper sh = SubscriptionHelper.getInstance();
        // Default call and data subscriptions are read at call time, not taken from
        // defaultSubscriptionId stored at construction; a null leaves that flag unset.
        Integer callSub = sh.getDefaultSubId();
        Integer dataSub = sh.getDefaultDataSubId();

        // The Integer is unboxed, so the ids are compared by value.
        if (callSub != null)
            cInfo.setFromCallSim(subscriptionId == callSub);

        if (dataSub != null)
            cInfo.setFromDataSim(subscriptionId == dataSub);

        // [ CHECK ROAMING ]
        cInfo.setRoaming(this.roaming);

        return cInfo;
    }
}

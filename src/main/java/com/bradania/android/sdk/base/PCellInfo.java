/*
 * Collects Android cell measurements into one record per cell. Each signal metric is kept as a
 * growing list of samples, and the record is later written out as JSON, either as value-count
 * histograms or as the latest sample. Static helpers fetch the device's cell list from
 * TelephonyManager, asking for a refresh on API 29 and up. They split that list into the
 * registered cell and its neighbours. fillFromCellInfo copies identity fields and range-checked
 * signal values into a PCellInfo, according to the concrete CellInfo subtype. Integer.MAX_VALUE
 * marks an unset int field and toJson leaves such fields out; the counters start at zero and only
 * callers increment them.
 */
package com.bradania.android.sdk.base;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.SignalRangeValidators;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Mutable per-cell record. Identity fields are overwritten by setters, while metric lists and
 * counters only ever grow, so one instance can stand for the same cell across many scans. The
 * lists are plain ArrayLists with no locking.
 */
public class PCellInfo {
    private String type;
    private long cellId;
    private int channelNumber;
    private int visits;
    /**
     * Filled only by the LTE branch of fillFromCellInfo on API 30 and up, straight from
     * CellIdentityLte.getBands(); on every other path it stays null.
     */
    public int[] bands;
    /**
     * Counters start at 0 in the constructor and change only through the increment methods; toJson
     * emits connected, primaryServingConn and secondaryServingConn only when non-zero, while
     * visits is emitted in full mode even when 0.
     */
    private int connected;
    private int primaryServingConn;
    private int secondaryServingConn;

    /**
     * Sub-identifiers derived from cellId through CommonUtils helpers. Only the pair matching the
     * type (Wcdma, Lte or Nr) is set, by the constructor and again at the start of toJson; the
     * rest stay Integer.MAX_VALUE.
     */
    private int wcdmaRnc;
    private int wcdmaCellId;
    private int lteEnbId;
    private int lteSectorId;
    private int nrEnbId;
    private int nrCellId;

    /**
     * Metric sample lists, one entry appended per accepted reading. fillFromCellInfo only appends
     * values its range validator accepts (or a converted fallback), so out-of-range readings never
     * enter a list.
     */
    private List<Integer> lteRsrp;
    private List<Integer> lteRsrq;
    private List<Integer> lteRssnr;
    private List<Integer> lteCqi;
    private List<Integer> lteRssi;
    private List<Integer> lteLevel;
    private List<Integer> lteTimingAdvance;
    private List<Integer> tdscdmaRsrp;
    private List<Integer> tdscdmaLevel;
    private List<Integer> gsmRssi;
    private List<Integer> gsmBer;
    private List<Integer> gsmLevel;
    private List<Integer> gsmTimingAdvance;
    private List<Integer> cdmaDbm;
    private List<Integer> cdmaEcio;
    private List<Integer> evdoSnr;
    private List<Integer> cdmaLevel;
    private List<Integer> wcdmaRscp;
    private List<Integer> nrSsRsrp;
    private List<Integer> nrSsSinr;
    private List<Integer> nrSsRsrq;
    private List<Integer> nrCsiSinr;
    private List<Integer> nrCsiRsrq;
    private List<Integer> nrLevel;
    private List<Integer> nrCsiRsrp;
    /**
     * Physical-layer and network identifiers that default to Integer.MAX_VALUE. Five of them
     * (gsmBsic, wcdmaPsc, ltePci, tdscdmaCpid and nrPci) also feed buildKey.
     */
    private int gsmBsic;
    private int wcdmaPsc;
    private int cdmaSystemId;
    private int cdmaNetworkId;
    private int ltePci;
    private int tdscdmaCpid;

    /**
     * The string and int forms are filled by different subtypes. NR and TD-SCDMA set
     * mccStr/mncStr, while GSM, LTE and WCDMA set the int mcc/mnc; the unused form keeps null or
     * Integer.MAX_VALUE.
     */
    private String mccStr;
    private int mcc;
    private String mncStr;
    private int mnc;
    private int tac;
    private int lac;

    /**
     * Set only by the NR branch of fillFromCellInfo, and part of buildKey.
     */
    private int nrPci;

    /**
     * Delegates with Integer.MAX_VALUE cell id and channel and a null type. No derived
     * sub-identifiers are computed, because the type check in the main constructor needs a
     * non-null type.
     */
    public PCellInfo() {
        this(Integer.MAX_VALUE, null, Integer.MAX_VALUE);
    }

    public void setGsmBsic(int gsmBsic) {
        this.gsmBsic = gsmBsic;
    }

    /**
     * Every add method appends to the end, so the last element is always the most recent sample;
     * the getLast getters and toJson's latest mode rely on that order.
     */
    public void addNrLevel(int nrLevel) {
        this.nrLevel.add(nrLevel);
    }

    public void addNrCsiRsrq(int nrCsiRsrq) {
        this.nrCsiRsrq.add(nrCsiRsrq);
    }

    public void addNrSsRsrq(int nrSsRsrq) {
        this.nrSsRsrq.add(nrSsRsrq);
    }

    public void addNrCsiSinr(int nrCsiSinr) {
        this.nrCsiSinr.add(nrCsiSinr);
    }

    public void addNrSsSinr(int nrSsSinr) {
        this.nrSsSinr.add(nrSsSinr);
    }

    public void addWcdmaRscp(int wcdmaRscp) {
        this.wcdmaRscp.add(wcdmaRscp);
    }

    public void addLteTimingAdvance(int lteTimingAdvance) {
        this.lteTimingAdvance.add(lteTimingAdvance);
    }

    public void addLteLevel(int lteLevel) {
        this.lteLevel.add(lteLevel);
    }

    public void addLteRssi(int lteRssi) {
        this.lteRssi.add(lteRssi);
    }

    public void addLteCqi(int lteCqi) {
        this.lteCqi.add(lteCqi);
    }

    public void addLteRssnr(int lteRssnr) {
        this.lteRssnr.add(lteRssnr);
    }

    public void addLteRsrq(int lteRsrq) {
        this.lteRsrq.add(lteRsrq);
    }

    public void addLteRsrp(int lteRsrp) {
        this.lteRsrp.add(lteRsrp);
    }

    public void addCdmaLevel(int cdmaLevel) {
        this.cdmaLevel.add(cdmaLevel);
    }

    public void addEvdoSnr(int evdoSnr) {
        this.evdoSnr.add(evdoSnr);
    }

    public void addCdmaEcio(int cdmaEcio) {
        this.cdmaEcio.add(cdmaEcio);
    }

    public void addCdmaDbm(int cdmaDbm) {
        this.cdmaDbm.add(cdmaDbm);
    }

    public void addGsmTimingAdvance(int gsmTimingAdvance) {
        this.gsmTimingAdvance.add(gsmTimingAdvance);
    }

    public void addGsmLevel(int gsmLevel) {
        this.gsmLevel.add(gsmLevel);
    }

    public void addGsmBer(int gsmBer) {
        this.gsmBer.add(gsmBer);
    }

    public void addTdscdmaLevel(int tdscdmaLevel) {
        this.tdscdmaLevel.add(tdscdmaLevel);
    }

    public void addTdscdmaRsrp(int tdscdmaRsrp) {
        this.tdscdmaRsrp.add(tdscdmaRsrp);
    }

    public void addGsmRssi(int gsmRssi) {
        this.gsmRssi.add(gsmRssi);
    }

    public void addNrCsiRsrp(int nrCsiRsrp) {
        this.nrCsiRsrp.add(nrCsiRsrp);
    }

    public void addNrSsRsrp(int nrSsRsrp) {
        this.nrSsRsrp.add(nrSsRsrp);
    }

    /**
     * Plain assignment. Nothing derived from the channel needs updating, unlike cellId, whose
     * sub-identifiers are only refreshed in the constructor and toJson.
     */
    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    /**
     * Main constructor. It sets every identifier to the Integer.MAX_VALUE sentinel and
     * mccStr/mncStr to null, then derives the sub-identifiers for the given type and creates all
     * 25 empty sample lists, so no list field is ever null after construction.
     */
    public PCellInfo(long cellId, String type, int channelNumber) {
        this.cellId = cellId;
        this.type = type;
        this.visits = 0;
        this.connected = 0;
        this.primaryServingConn = 0;
        this.secondaryServingConn = 0;
        this.tdscdmaCpid = Integer.MAX_VALUE;
        this.wcdmaPsc = Integer.MAX_VALUE;
        this.cdmaSystemId = Integer.MAX_VALUE;
        this.cdmaNetworkId = Integer.MAX_VALUE;
        this.ltePci = Integer.MAX_VALUE;
        this.gsmBsic = Integer.MAX_VALUE;
        this.tac = Integer.MAX_VALUE;
        this.lac = Integer.MAX_VALUE;
        this.mnc = Integer.MAX_VALUE;
        this.mcc = Integer.MAX_VALUE;
        this.nrPci = Integer.MAX_VALUE;
        this.mncStr = null;
        this.mccStr = null;

        this.channelNumber = channelNumber;
        this.gsmRssi = new ArrayList<>();
        this.nrCellId = Integer.MAX_VALUE;
        this.nrEnbId = Integer.MAX_VALUE;
        this.lteSectorId = Integer.MAX_VALUE;
        this.lteEnbId = Integer.MAX_VALUE;
        this.wcdmaCellId = Integer.MAX_VALUE;
        this.wcdmaRnc = Integer.MAX_VALUE;

        // contains is tested in the order Wcdma, Lte, Nr, so a type string containing more than
        // one of these takes the first match. A null type, or a type such as "Gsm", "Cdma" or
        // "Tdscdma", leaves all six derived fields at Integer.MAX_VALUE.
        if (type != null && type.contains("Wcdma")) {
            this.wcdmaRnc = CommonUtils.getHighWord(cellId);
            this.wcdmaCellId = CommonUtils.getLowWord(cellId);
        }
        else if (type != null && type.contains("Lte")) {
            this.lteEnbId = CommonUtils.getShifted8(cellId);
            this.lteSectorId = CommonUtils.getLowByte(cellId);
        }
        else if (type != null && type.contains("Nr")) {
            this.nrEnbId = CommonUtils.getShifted14(cellId);
            this.nrCellId = CommonUtils.getLowBits14(cellId);
        }

        this.nrCsiRsrp = new ArrayList<>();
        this.nrSsRsrp = new ArrayList<>();
        this.tdscdmaRsrp = new ArrayList<>();
        this.tdscdmaLevel = new ArrayList<>();
        this.gsmBer = new ArrayList<>();
        this.gsmLevel = new ArrayList<>();
        this.gsmTimingAdvance = new ArrayList<>();
        this.cdmaDbm = new ArrayList<>();
        this.cdmaEcio = new ArrayList<>();
        this.evdoSnr = new ArrayList<>();
        this.cdmaLevel = new ArrayList<>();
        this.lteRsrp = new ArrayList<>();
        this.lteRsrq = new ArrayList<>();
        this.lteRssnr = new ArrayList<>();
        this.lteCqi = new ArrayList<>();
        this.lteRssi = new ArrayList<>();
        this.lteLevel = new ArrayList<>();
        this.lteTimingAdvance = new ArrayList<>();
        this.wcdmaRscp = new ArrayList<>();
        this.nrSsSinr = new ArrayList<>();
        this.nrSsRsrq = new ArrayList<>();
        this.nrCsiSinr = new ArrayList<>();
        this.nrCsiRsrq = new ArrayList<>();
        this.nrLevel = new ArrayList<>();
    }
    /**
     * Copies a record so that later samples added to the copy do not touch the original's lists,
     * because every list is rebuilt as a new ArrayList. A null argument gives null.
     */
    public static PCellInfo copy(PCellInfo other) {
        if (other == null) return null;
        // Going through the main constructor re-derives the LTE and NR sub-identifiers from
        // other.cellId and other.type; only the WCDMA pair is then copied explicitly.
        PCellInfo copy = new PCellInfo(other.cellId, other.type, other.channelNumber);

        copy.visits = other.visits;
        copy.connected = other.connected;
        copy.cellId = other.cellId;
        copy.channelNumber = other.channelNumber;
        copy.type = other.type;
        copy.mcc = other.mcc;
        copy.mnc = other.mnc;
        copy.lac = other.lac;
        copy.tac = other.tac;
        copy.primaryServingConn = other.primaryServingConn;
        copy.secondaryServingConn = other.secondaryServingConn;
        copy.mccStr = other.mccStr;
        copy.mncStr = other.mncStr;
        copy.nrPci = other.nrPci;
        copy.gsmRssi = new ArrayList<>(other.gsmRssi);
        copy.tdscdmaRsrp = new ArrayList<>(other.tdscdmaRsrp);
        copy.tdscdmaLevel = new ArrayList<>(other.tdscdmaLevel);
        copy.gsmBer = new ArrayList<>(other.gsmBer);
        copy.gsmLevel = new ArrayList<>(other.gsmLevel);
        copy.gsmTimingAdvance = new ArrayList<>(other.gsmTimingAdvance);
        copy.cdmaDbm = new ArrayList<>(other.cdmaDbm);
        copy.cdmaEcio = new ArrayList<>(other.cdmaEcio);
        copy.evdoSnr = new ArrayList<>(other.evdoSnr);
        copy.cdmaLevel = new ArrayList<>(other.cdmaLevel);
        copy.lteRsrp = new ArrayList<>(other.lteRsrp);
        copy.lteRsrq = new ArrayList<>(other.lteRsrq);
        copy.lteRssnr = new ArrayList<>(other.lteRssnr);
        copy.lteCqi = new ArrayList<>(other.lteCqi);
        copy.lteRssi = new ArrayList<>(other.lteRssi);
        copy.lteLevel = new ArrayList<>(other.lteLevel);
        copy.lteTimingAdvance = new ArrayList<>(other.lteTimingAdvance);
        copy.wcdmaRscp = new ArrayList<>(other.wcdmaRscp);
        copy.nrSsSinr = new ArrayList<>(other.nrSsSinr);
        copy.nrSsRsrq = new ArrayList<>(other.nrSsRsrq);
        copy.nrCsiSinr = new ArrayList<>(other.nrCsiSinr);
        copy.nrCsiRsrq = new ArrayList<>(other.nrCsiRsrq);
        copy.nrLevel = new ArrayList<>(other.nrLevel);
        copy.nrCsiRsrp = new ArrayList<>(other.nrCsiRsrp);
        copy.nrSsRsrp = new ArrayList<>(other.nrSsRsrp);
        copy.wcdmaCellId = other.wcdmaCellId;
        copy.wcdmaRnc = other.wcdmaRnc;
        copy.gsmBsic = other.gsmBsic;
        copy.ltePci = other.ltePci;
        copy.wcdmaPsc = other.wcdmaPsc;
        copy.tdscdmaCpid = other.tdscdmaCpid;
        copy.cdmaNetworkId = other.cdmaNetworkId;
        copy.cdmaSystemId = other.cdmaSystemId;

        return copy;
    }

    /**
     * Builds a record with fixed placeholder values in every identity field and two samples, 2 and
     * 3, in each metric list. The no-arg constructor is used, so the derived ids are set by hand
     * to 12.
     */
    public static PCellInfo createSample() {
        PCellInfo copy = new PCellInfo();
        copy.visits = 2;
        copy.connected = 2;
        copy.cellId = 111;
        copy.channelNumber = 222;
        // Because the type is "Lte", a later toJson call replaces lteEnbId and lteSectorId with
        // values CommonUtils derives from cellId 111, overwriting the hand-set 12s.
        copy.type = "Lte";
        copy.mcc = 12;
        copy.mnc = 12;
        copy.lac = 12;
        copy.primaryServingConn = 22;
        copy.secondaryServingConn = 22;
        copy.tac = 22;
        copy.mccStr = "11";
        copy.mncStr = "22";
        copy.nrPci = 123;
        copy.wcdmaRnc = 12;
        copy.wcdmaCellId = 12;
        copy.lteEnbId = 12;
        copy.lteSectorId = 12;
        copy.nrEnbId = 12;
        copy.nrCellId = 12;
        copy.gsmBsic = 12;
        copy.ltePci = 12;
        copy.cdmaNetworkId = 12;
        copy.cdmaSystemId = 12;
        copy.wcdmaPsc = 12;
        copy.tdscdmaCpid = 12;

        // add(0, 2) then add(1, 3) leaves the list as [2, 3]; in full mode toJson writes its
        // histogram as 2 occurring once and 3 occurring once, and in latest mode it writes 3.
        copy.gsmRssi.add(0, 2);
        copy.gsmRssi.add(1, 3);

        copy.tdscdmaRsrp.add(0, 2);
        copy.tdscdmaRsrp.add(1, 3);

        copy.tdscdmaLevel.add(0, 2);
        copy.tdscdmaLevel.add(1, 3);

        copy.gsmBer.add(0, 2);
        copy.gsmBer.add(1, 3);

        copy.gsmLevel.add(0, 2);
        copy.gsmLevel.add(1, 3);

        copy.gsmTimingAdvance.add(0, 2);
        copy.gsmTimingAdvance.add(1, 3);

        copy.cdmaDbm.add(0, 2);
        copy.cdmaDbm.add(1, 3);

        copy.cdmaEcio.add(0, 2);
        copy.cdmaEcio.add(1, 3);

        copy.evdoSnr.add(0, 2);
        copy.evdoSnr.add(1, 3);

        copy.cdmaLevel.add(0, 2);
        copy.cdmaLevel.add(1, 3);

        copy.lteRsrp.add(0, 2);
        copy.lteRsrp.add(1, 3);

        copy.lteRsrq.add(0, 2);
        copy.lteRsrq.add(1, 3);

        copy.lteRssnr.add(0, 2);
        copy.lteRssnr.add(1, 3);

        copy.lteCqi.add(0, 2);
        copy.lteCqi.add(1, 3);

        copy.lteRssi.add(0, 2);
        copy.lteRssi.add(1, 3);

        copy.lteLevel.add(0, 2);
        copy.lteLevel.add(1, 3);

        copy.lteTimingAdvance.add(0, 2);
        copy.lteTimingAdvance.add(1, 3);

        copy.wcdmaRscp.add(0, 2);
        copy.wcdmaRscp.add(1, 3);

        copy.nrSsSinr.add(0, 2);
        copy.nrSsSinr.add(1, 3);

        copy.nrSsRsrq.add(0, 2);
        copy.nrSsRsrq.add(1, 3);

        copy.nrCsiSinr.add(0, 2);
        copy.nrCsiSinr.add(1, 3);

        copy.nrCsiRsrq.add(0, 2);
        copy.nrCsiRsrq.add(1, 3);

        copy.nrLevel.add(0, 2);
        copy.nrLevel.add(1, 3);

        copy.nrCsiRsrp.add(0, 2);
        copy.nrCsiRsrp.add(1, 3);

        copy.nrSsRsrp.add(0, 2);
        copy.nrSsRsrp.add(1, 3);

        return copy;
    }

    /**
     * Returns the newest sample, or null when no reading has been accepted yet. Callers must
     * null-check before unboxing, because an empty list is normal, for example for a metric of
     * another radio type.
     */
    public Integer getLastGsmRssi() {
        return (gsmRssi != null && !gsmRssi.isEmpty()) ? gsmRssi.get(gsmRssi.size() - 1) : null;
    }

    public Integer getLastGsmBer() {
        return (gsmBer != null && !gsmBer.isEmpty()) ? gsmBer.get(gsmBer.size() - 1) : null;
    }

    public Integer getLastLteRsrq() {
        return (lteRsrq != null && !lteRsrq.isEmpty()) ? lteRsrq.get(lteRsrq.size() - 1) : null;
    }

    public Integer getLastLteRssnr() {
        return (lteRssnr != null && !lteRssnr.isEmpty()) ? lteRssnr.get(lteRssnr.size() - 1) : null;
    }

    public Integer getLastLteCqi() {
        return (lteCqi != null && !lteCqi.isEmpty()) ? lteCqi.get(lteCqi.size() - 1) : null;
    }

    public Integer getLastWcdmaRscp() {
        return (wcdmaRscp != null && !wcdmaRscp.isEmpty()) ? wcdmaRscp.get(wcdmaRscp.size() - 1) : null;
    }
    public Integer getLastNrSsSinr() {
        return (nrSsSinr != null && !nrSsSinr.isEmpty()) ? nrSsSinr.get(nrSsSinr.size() - 1) : null;
    }
    public Integer getLastNrSsRsrq() {
        return (nrSsRsrq != null && !nrSsRsrq.isEmpty()) ? nrSsRsrq.get(nrSsRsrq.size() - 1) : null;
    }
    public Integer getLastNrSsRsrp() {
        return (nrSsRsrp != null && !nrSsRsrp.isEmpty()) ? nrSsRsrp.get(nrSsRsrp.size() - 1) : null;
    }

    public Integer getLastLteRsrp() {
        return (lteRsrp != null && !lteRsrp.isEmpty()) ? lteRsrp.get(lteRsrp.size() - 1) : null;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMcc() {
        return mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public int getLac() {
        return lac;
    }

    public String getMccStr() {
        return mccStr;
    }

    public String getMncStr() {
        return mncStr;
    }

    public int getTac() {
        return tac;
    }

    public int getConnected() {
        return connected;
    }

    /**
     * Builds a record from the first cell in the list that reports isRegistered(); later
     * registered cells, such as a second SIM's serving cell, are ignored. It returns null for a
     * null or empty list, when no cell is registered, or when filling throws.
     */
    public static PCellInfo fromRegistered(List<CellInfo> net) {
        PCellInfo cellInfo = new PCellInfo(Integer.MAX_VALUE, null, Integer.MAX_VALUE);

        try {
            if (net == null) return null;
            // Iterates over a snapshot, so the loop never walks the caller's list directly.
            List<CellInfo> copy = new ArrayList<>(net);
            if (copy.isEmpty()) return null;

            for (CellInfo cell : copy) {

                if (cell.isRegistered()) {
                    fillFromCellInfo(cell, cellInfo);
                    break;
                }
            }

            // Both fields are still Integer.MAX_VALUE when nothing was filled. This happens when
            // no cell was registered, when the registered cell's subtype matched no branch (for
            // example NR below API 29), or when the NR identity was not a CellIdentityNr. A CDMA
            // cell sets cellId but no channel, so it passes.
            if (cellInfo.getChannelNumber() == Integer.MAX_VALUE && cellInfo.getCellId() == Integer.MAX_VALUE) return null;

            return cellInfo;

        } catch (Exception e) {
            EDebug.l(e);
            return null;
        }
    }

    /**
     * The counters are never reset by this class; callers decide what counts as a visit or a
     * connection.
     */
    public void incrementVisits() {
        this.visits++;
    }

    public void incrementConnected() {
        this.connected++;
    }

    public void incrementPrimaryServingConn() {
        this.primaryServingConn++;
    }

    public void incrementSecondaryServingConn() {
        this.secondaryServingConn++;
    }

    /**
     * Full form: histograms for every metric plus the visit count.
     */
    public JSONObject toJson() {
        return toJson(false);
    }

    public long getCellId() {
        return cellId;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public String getType() {
        return type;
    }

    /**
     * Two records match when their buildKey hashes are equal. Fields outside the key, such as
     * MCC/MNC or the CDMA network and system ids, do not affect the result, and a null other
     * throws NullPointerException.
     */
    public boolean isSameAs(PCellInfo other) {
        return buildKey().contentEquals(other.buildKey());
    }

    // Hash of the identifying fields of the cell
    public String buildKey() {
        // Unset ints go in as the text 2147483647 and a null type as "null". For example, an LTE
        // cell with id 111, EARFCN 222 and PCI 5 hashes
        // "111-222-Lte-2147483647-2147483647-2147483647-5-2147483647".
        return CommonUtils.md5Hex(cellId + "-" + channelNumber + "-" + type +
                "-" + tdscdmaCpid +
                "-" + nrPci +
                "-" + gsmBsic +
                "-" + ltePci +
                "-" + wcdmaPsc);
    }

    /**
     * Returns the device's cell list, preferring a fresh one. It reads the cached list first;
     * below API 29 (where requestCellInfoUpdate is unavailable) it returns that directly. On API
     * 29+ it returns the cache when its first entry is under 3000 ms old, and otherwise requests
     * an update and polls for it.
     */
    public static List<CellInfo> fetchAllCellInfo(Context context, TelephonyManager telephonyManager) {
        // One-element arrays let the anonymous callback write results back, since captured locals
        // must be effectively final.
        final List[] result = {null};
        final boolean[] success = {false};

        // getAllCellInfo can throw, for example without location permission; the exception is
        // swallowed and result[0] stays null, so the later steps work from null.
        try {
            result[0] = telephonyManager.getAllCellInfo();
        } catch (Exception ignored) {}

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return result[0];
            // Only the first entry's age is checked. On API 30+ a list whose first cell is 2500 ms
            // old is returned as is, while one 3500 ms old triggers a refresh; on API 29
            // getCellInfoAge returns 0, so any non-empty cached list is returned.
            if (result[0] != null && result[0].size() >= 1 && getCellInfoAge((CellInfo) result[0].get(0)) < 3000) {
                return result[0];
            }
            // The callback is delivered on the main executor. If this method runs on the main
            // thread, that delivery cannot happen while the loop below sleeps, so the wait runs
            // its full 500 ms and the cached list is returned.
            telephonyManager.requestCellInfoUpdate(context.getMainExecutor(), new TelephonyManager.CellInfoCallback() {
                @Override
                public void onCellInfo(@NonNull List<CellInfo> cellInfo) {
                    // Replaces the cached list with a copy of the fresh one and raises the flag
                    // that ends the polling loop.
                    result[0] = new ArrayList<>(cellInfo);
                    success[0] = true;
                }
            });
        } catch (Exception e) {
            EDebug.l(e);
            // If requesting the update fails, the cached list (possibly null) is returned without
            // waiting.
            return result[0];
        }

        // Wait up to 500 ms for the update callback
        long start = System.currentTimeMillis();
        // Polls in 5 ms steps until the callback sets success or 500 ms pass. On timeout,
        // result[0] still holds the cached list, so the caller gets stale data rather than
        // nothing.
        try {
            while (System.currentTimeMillis() < (start + 500) && !success[0]) {
                Thread.sleep(5);
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
        // A non-null result is returned as a new ArrayList, so the caller never holds the list
        // handed over by the platform.
        if (result[0] == null) return null;
        return new ArrayList<>(result[0]);
    }

    /**
     * Age in milliseconds of one cell entry. On API 30+ it subtracts the cell's
     * getTimestampMillis() from System.currentTimeMillis().
     */
    private static long getCellInfoAge(CellInfo cell) {
        long age;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            age = System.currentTimeMillis() - cell.getTimestampMillis();
        } else {
            // Below API 30 the cached cell info is treated as fresh
            TimeUnit.MILLISECONDS.convert(SystemClock.elapsedRealtimeNanos() - cell.getTimeStamp(), TimeUnit.NANOSECONDS);
            // A zero age makes fetchAllCellInfo accept any non-empty cached list on API 29.
            age = 0;
        }
        return age;
    }

    /**
     * Creates one new record per cell that is not registered, keeping the input order. A null or
     * empty input gives null, a list with no neighbours gives an empty list, and an exception
     * part-way returns the records built so far.
     */
    public static List<PCellInfo> fromNeighbours(List<CellInfo> net) {
        List<PCellInfo> res = new ArrayList<>();

        try {
            if (net == null) return null;
            List<CellInfo> copy = new ArrayList<>(net);
            if (copy.isEmpty()) return null;
            for (CellInfo cell : copy) {
                if (!cell.isRegistered()) {
                    // Unlike fromRegistered, entries are not filtered after filling, so a cell
                    // whose subtype matches no branch adds a record with null type and
                    // all-sentinel ids.
                    PCellInfo cellInfo = new PCellInfo(Integer.MAX_VALUE, null, Integer.MAX_VALUE);
                    fillFromCellInfo(cell, cellInfo);
                    res.add(cellInfo);
                }
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        return res;
    }

    /**
     * Dispatches on the concrete CellInfo subtype and copies identity fields and validated signal
     * values into cellInfo. Each metric appends at most one sample per call. The identity setters
     * do not recompute the derived sub-identifiers, so toJson refreshes them. A subtype with no
     * matching branch leaves cellInfo untouched.
     */
    public static void fillFromCellInfo(CellInfo cellObj, PCellInfo cellInfo) {
        if (cellObj instanceof CellInfoGsm) {

            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellObj;
            CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();

            int sdkVersion = Build.VERSION.SDK_INT;

            cellInfo.setChannelNumber(identityGsm.getArfcn());
            cellInfo.setGsmBsic(identityGsm.getBsic());

            CellSignalStrengthGsm str = cellInfoGsm.getCellSignalStrength();

            cellInfo.setLac(identityGsm.getLac());
            cellInfo.setMcc(identityGsm.getMcc());
            cellInfo.setMnc(identityGsm.getMnc());
            cellInfo.setType("Gsm");
            cellInfo.setCellId(identityGsm.getCid());

            // Each SignalRangeValidators call is used only as a null test, and the raw reading is
            // what gets stored. RSSI prefers getDbm() and falls back to converting the ASU level;
            // when both are rejected, no sample is added.
            if (SignalRangeValidators.GsmSignalRanges.validDbm(str.getDbm()) != null) {
                cellInfo.addGsmRssi(str.getDbm());
            } else if (SignalRangeValidators.GsmSignalRanges.asuToDbm(str.getAsuLevel()) != null){
                cellInfo.addGsmRssi(SignalRangeValidators.GsmSignalRanges.asuToDbm(str.getAsuLevel()));
            }

            // getBitErrorRate() on CellSignalStrengthGsm exists only from API 29, hence the
            // version gate.
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                if (SignalRangeValidators.GsmSignalRanges.validBitErrorRate(str.getBitErrorRate()) != null)
                    cellInfo.addGsmBer(str.getBitErrorRate());
            }

            if (SignalRangeValidators.GsmSignalRanges.validLevel(str.getLevel()) != null)
                cellInfo.addGsmLevel(str.getLevel());

            if (SignalRangeValidators.GsmSignalRanges.validTimingAdvance(str.getTimingAdvance()) != null)
                cellInfo.addGsmTimingAdvance(str.getTimingAdvance());

        } else if (cellObj instanceof CellInfoLte) {

            // LTE stores TAC rather than LAC and records the PCI.
            CellInfoLte cellInfoLte = (CellInfoLte) cellObj;
            CellIdentityLte identityLte = cellInfoLte.getCellIdentity();

            int sdkVersion = Build.VERSION.SDK_INT;

            cellInfo.setChannelNumber(identityLte.getEarfcn());

            CellSignalStrengthLte str = cellInfoLte.getCellSignalStrength();

            cellInfo.setTac(identityLte.getTac());
            cellInfo.setMcc(identityLte.getMcc());
            cellInfo.setMnc(identityLte.getMnc());
            cellInfo.setType("Lte");
            cellInfo.setCellId(identityLte.getCi());
            cellInfo.setLtePci(identityLte.getPci());

            // getBands() exists only from API 30; below that, bands keeps whatever value it
            // already had.
            if (sdkVersion >= Build.VERSION_CODES.R) {
                cellInfo.bands = identityLte.getBands();
            }

            // The ASU level is passed to rsrpIndexToDbm as a fallback only when the reported RSRP
            // is rejected; at most one RSRP sample is added.
            if (SignalRangeValidators.LteSignalRanges.validRsrp(str.getRsrp()) != null) {
                cellInfo.addLteRsrp(str.getRsrp());
            } else if (SignalRangeValidators.LteSignalRanges.rsrpIndexToDbm(str.getAsuLevel()) != null){
                cellInfo.addLteRsrp(SignalRangeValidators.LteSignalRanges.rsrpIndexToDbm(str.getAsuLevel()));
            }

            if (SignalRangeValidators.LteSignalRanges.validRsrq(str.getRsrq()) != null)
                cellInfo.addLteRsrq(str.getRsrq());

            // The division is integer and truncates toward zero: a raw 135 gives 13 and -25 gives
            // -2. The same divided value is both validated and stored.
            if (SignalRangeValidators.LteSignalRanges.validSnr(str.getRssnr() / 10) != null)
                cellInfo.addLteRssnr(str.getRssnr() / 10);

            if (SignalRangeValidators.LteSignalRanges.validCqi(str.getCqi()) != null)
                cellInfo.addLteCqi(str.getCqi());

            // getRssi() on CellSignalStrengthLte exists only from API 29.
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                if (SignalRangeValidators.LteSignalRanges.validRssi(str.getRssi()) != null)
                    cellInfo.addLteRssi(str.getRssi());
            }

            if (SignalRangeValidators.LteSignalRanges.validLevel(str.getLevel()) != null)
                cellInfo.addLteLevel(str.getLevel());

            if (SignalRangeValidators.LteSignalRanges.validTimingAdvance(str.getTimingAdvance()) != null)
                cellInfo.addLteTimingAdvance(str.getTimingAdvance());

        } else if (cellObj instanceof CellInfoWcdma) {

            // WCDMA stores the PSC and one RSCP sample: getDbm() when accepted, otherwise the
            // converted ASU level.
            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellObj;
            CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();

            cellInfo.setChannelNumber(identityWcdma.getUarfcn());

            CellSignalStrengthWcdma str = cellInfoWcdma.getCellSignalStrength();

            cellInfo.setLac(identityWcdma.getLac());
            cellInfo.setMcc(identityWcdma.getMcc());
            cellInfo.setMnc(identityWcdma.getMnc());
            cellInfo.setType("Wcdma");
            cellInfo.setCellId(identityWcdma.getCid());
            cellInfo.setWcdmaPsc(identityWcdma.getPsc());

            if (SignalRangeValidators.SignalStrengthRanges.validDbm(str.getDbm()) != null)
                cellInfo.addWcdmaRscp(str.getDbm());
            else if (SignalRangeValidators.SignalStrengthRanges.asuToDbm(str.getAsuLevel()) != null) {
                // Unboxing is reached only after the same conversion returned non-null on the line
                // above.
                int dbm = SignalRangeValidators.SignalStrengthRanges.asuToDbm(str.getAsuLevel());
                cellInfo.addWcdmaRscp(dbm);
            }

        } else if (cellObj instanceof CellInfoCdma) {

            // The CDMA branch never sets the channel number, MCC, MNC, LAC or TAC, so those keep
            // their previous values. On a fresh record the channel stays Integer.MAX_VALUE and
            // chNum is left out of the JSON.
            CellInfoCdma cellInfoCdma = (CellInfoCdma) cellObj;
            CellIdentityCdma identityCdma = cellInfoCdma.getCellIdentity();

            cellInfo.setType("Cdma");

            CellSignalStrengthCdma str = cellInfoCdma.getCellSignalStrength();

            cellInfo.setCellId(identityCdma.getBasestationId());
            cellInfo.setCdmaNetworkId(identityCdma.getNetworkId());
            cellInfo.setCdmaSystemId(identityCdma.getSystemId());

            // Takes the first accepted reading in the order CDMA dBm, EV-DO dBm, generic dBm; all
            // three go into the one cdmaDbm list.
            if (SignalRangeValidators.SignalQualityRanges.validRssi(str.getCdmaDbm()) != null)
                cellInfo.addCdmaDbm(str.getCdmaDbm());
            else if (SignalRangeValidators.SignalQualityRanges.validRssi(str.getEvdoDbm()) != null)
                cellInfo.addCdmaDbm(str.getEvdoDbm());
            else  if (SignalRangeValidators.SignalQualityRanges.validRssi(str.getDbm()) != null)
                cellInfo.addCdmaDbm(str.getDbm());

            // Ec/Io prefers the CDMA value and falls back to the EV-DO value, giving at most one
            // sample.
            if (SignalRangeValidators.SignalQualityRanges.validSnr(str.getCdmaEcio()) != null)
                cellInfo.addCdmaEcio(str.getCdmaEcio());
            else if (SignalRangeValidators.SignalQualityRanges.validSnr(str.getEvdoEcio()) != null)
                cellInfo.addCdmaEcio(str.getEvdoEcio());

            if (SignalRangeValidators.SignalQualityRanges.validQuality(str.getEvdoSnr()) != null)
                cellInfo.addEvdoSnr(str.getEvdoSnr());

            if (SignalRangeValidators.SignalQualityRanges.validLevel(str.getLevel()) != null)
                cellInfo.addCdmaLevel(str.getLevel());

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellObj instanceof CellInfoNr) {

            // The version check in the condition keeps CellInfoNr, added in API 29, from being
            // referenced on older devices. getCellIdentity() is typed as the base CellIdentity, so
            // the instanceof test guards the casts below; if it fails, nothing is set, not even
            // the type.
            CellIdentity identityNr = ((CellInfoNr) cellObj).getCellIdentity();

            if (identityNr instanceof CellIdentityNr) {
                cellInfo.setChannelNumber(((CellIdentityNr) identityNr).getNrarfcn());
                cellInfo.setTac(((CellIdentityNr) identityNr).getTac());
                cellInfo.setMccStr(((CellIdentityNr) identityNr).getMccString());
                cellInfo.setMncStr(((CellIdentityNr) identityNr).getMncString());
                cellInfo.setType("Nr");

                CellSignalStrengthNr str5g = (CellSignalStrengthNr) ((CellInfoNr) cellObj).getCellSignalStrength();

                // getNci() returns a long, which the long cellId field holds as is.
                cellInfo.setCellId(((CellIdentityNr) identityNr).getNci());
                cellInfo.setNrPci(((CellIdentityNr) identityNr).getPci());

                if (SignalRangeValidators.CellSignalRanges.validRssnr(str5g.getSsSinr()) != null)
                    cellInfo.addNrSsSinr(str5g.getSsSinr());

                if (SignalRangeValidators.CellSignalRanges.validRsrq(str5g.getSsRsrq()) != null)
                    cellInfo.addNrSsRsrq(str5g.getSsRsrq());

                // SS-RSRP falls back to getDbm() when the SS value is rejected; both are checked
                // with the same RSRP range.
                if (SignalRangeValidators.CellSignalRanges.validRsrp(str5g.getSsRsrp()) != null)
                    cellInfo.addNrSsRsrp(str5g.getSsRsrp());
                else if (SignalRangeValidators.CellSignalRanges.validRsrp(str5g.getDbm()) != null)
                    cellInfo.addNrSsRsrp(str5g.getDbm());

                if (SignalRangeValidators.CellSignalRanges.validRssnr(str5g.getCsiSinr()) != null)
                    cellInfo.addNrCsiSinr(str5g.getCsiSinr());

                if (SignalRangeValidators.CellSignalRanges.validRsrq(str5g.getCsiRsrq()) != null)
                    cellInfo.addNrCsiRsrq(str5g.getCsiRsrq());

                if (SignalRangeValidators.CellSignalRanges.validRsrp(str5g.getCsiRsrp()) != null)
                    cellInfo.addNrCsiRsrp(str5g.getCsiRsrp());

                if (SignalRangeValidators.CellSignalRanges.validLevel(str5g.getLevel()) != null)
                    cellInfo.addNrLevel(str5g.getLevel());
            }

        } else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellObj instanceof CellInfoTdscdma) {

            // TD-SCDMA stores string MCC/MNC and the CPID. Its signal value goes into tdscdmaRsrp:
            // getRscp() when accepted, else getDbm().
            CellInfoTdscdma cellInfoTdscdma = (CellInfoTdscdma) cellObj;
            CellIdentityTdscdma identityTdscdma = cellInfoTdscdma.getCellIdentity();

            cellInfo.setChannelNumber(identityTdscdma.getUarfcn());
            cellInfo.setLac(identityTdscdma.getLac());
            cellInfo.setMccStr(identityTdscdma.getMccString());
            cellInfo.setMncStr(identityTdscdma.getMncString());
            cellInfo.setType("Tdscdma");

            CellSignalStrengthTdscdma str  = cellInfoTdscdma.getCellSignalStrength();

            cellInfo.setCellId(identityTdscdma.getCid());
            cellInfo.setTdscdmaCpid(identityTdscdma.getCpid());

            if (SignalRangeValidators.BasicSignalRanges.validDbm(str.getRscp()) != null)
                cellInfo.addTdscdmaRsrp(str.getRscp());
            else if (SignalRangeValidators.BasicSignalRanges.validDbm(str.getDbm()) != null)
                cellInfo.addTdscdmaRsrp(str.getDbm());

            if (SignalRangeValidators.BasicSignalRanges.validLevel(str.getLevel()) != null)
                cellInfo.addTdscdmaLevel(str.getLevel());
        }
    }

    /**
     * Does not update the derived WCDMA, LTE or NR sub-identifiers; those are recomputed only in
     * the constructor and in toJson.
     */
    public void setCellId(long cellId) {
        this.cellId = cellId;
    }

    public void setLtePci(int ltePci) {
        this.ltePci = ltePci;
    }

    public void setCdmaNetworkId(int cdmaNetworkId) {
        this.cdmaNetworkId = cdmaNetworkId;
    }

    public void setCdmaSystemId(int cdmaSystemId) {
        this.cdmaSystemId = cdmaSystemId;
    }

    public void setWcdmaPsc(int wcdmaPsc) {
        this.wcdmaPsc = wcdmaPsc;
    }

    public void setTdscdmaCpid(int tdscdmaCpid) {
        this.tdscdmaCpid = tdscdmaCpid;
    }

    public void setMccStr(String mccStr) {
        this.mccStr = mccStr;
    }

    public void setMncStr(String mncStr) {
        this.mncStr = mncStr;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public void setTac(int tac) {
        this.tac = tac;
    }

    public void setNrPci(int nrPci) {
        this.nrPci = nrPci;
    }

    /**
     * Serializes the record. With isLatest false, each metric is written as a value-count
     * histogram and the visit count is included. With isLatest true, each metric is the last
     * sample and visits is left out. Fields still at their sentinel are skipped.
     */
    public JSONObject toJson(boolean isLatest) {

        // Refreshes the derived sub-identifiers from the current cellId and type, because
        // setCellId and setType do not. This mutates the record even though the method only reads
        // otherwise; for other types the fields keep their current values.
        if (type != null && type.contains("Wcdma")) {
            this.wcdmaRnc = CommonUtils.getHighWord(cellId);
            this.wcdmaCellId = CommonUtils.getLowWord(cellId);
        }
        else if (type != null && type.contains("Lte")) {
            this.lteEnbId = CommonUtils.getShifted8(cellId);
            this.lteSectorId = CommonUtils.getLowByte(cellId);
        }
        else if (type != null && type.contains("Nr")) {
            this.nrEnbId = CommonUtils.getShifted14(cellId);
            this.nrCellId = CommonUtils.getLowBits14(cellId);
        }

        JSONObject result = new JSONObject();

        // All histograms are built even in latest mode, where they serve only to test whether a
        // list has any samples.
        JSONObject gsmRssiJson = CommonUtils.sparseToJson(toSparseCounts(gsmRssi));
        JSONObject nrCsiRsrpJson = CommonUtils.sparseToJson(toSparseCounts(nrCsiRsrp));
        JSONObject nrSsRsrpJson = CommonUtils.sparseToJson(toSparseCounts(nrSsRsrp));
        JSONObject tdscdmaRsrpJson = CommonUtils.sparseToJson(toSparseCounts(tdscdmaRsrp));
        JSONObject tdscdmaLevelJson = CommonUtils.sparseToJson(toSparseCounts(tdscdmaLevel));
        JSONObject gsmBerJson = CommonUtils.sparseToJson(toSparseCounts(gsmBer));
        JSONObject gsmLevelJson = CommonUtils.sparseToJson(toSparseCounts(gsmLevel));
        JSONObject gsmTimingAdvanceJson = CommonUtils.sparseToJson(toSparseCounts(gsmTimingAdvance));
        JSONObject cdmaDbmJson = CommonUtils.sparseToJson(toSparseCounts(cdmaDbm));
        JSONObject cdmaEcioJson = CommonUtils.sparseToJson(toSparseCounts(cdmaEcio));
        JSONObject evdoSnrJson = CommonUtils.sparseToJson(toSparseCounts(evdoSnr));
        JSONObject cdmaLevelJson = CommonUtils.sparseToJson(toSparseCounts(cdmaLevel));
        JSONObject lteRsrpJson = CommonUtils.sparseToJson(toSparseCounts(lteRsrp));
        JSONObject lteRsrqJson = CommonUtils.sparseToJson(toSparseCounts(lteRsrq));
        JSONObject lteRssnrJson = CommonUtils.sparseToJson(toSparseCounts(lteRssnr));
        JSONObject lteCqiJson = CommonUtils.sparseToJson(toSparseCounts(lteCqi));
        JSONObject lteRssiJson = CommonUtils.sparseToJson(toSparseCounts(lteRssi));
        JSONObject lteLevelJson = CommonUtils.sparseToJson(toSparseCounts(lteLevel));
        JSONObject lteTimingAdvanceJson = CommonUtils.sparseToJson(toSparseCounts(lteTimingAdvance));
        JSONObject wcdmaRscpJson = CommonUtils.sparseToJson(toSparseCounts(wcdmaRscp));
        JSONObject nrSsSinrJson = CommonUtils.sparseToJson(toSparseCounts(nrSsSinr));
        JSONObject nrSsRsrqJson = CommonUtils.sparseToJson(toSparseCounts(nrSsRsrq));
        JSONObject nrCsiSinrJson = CommonUtils.sparseToJson(toSparseCounts(nrCsiSinr));
        JSONObject nrCsiRsrqJson = CommonUtils.sparseToJson(toSparseCounts(nrCsiRsrq));
        JSONObject nrLevelJson = CommonUtils.sparseToJson(toSparseCounts(nrLevel));

        try {
            // A cellId of -1 is also left out, besides the Integer.MAX_VALUE sentinel.
            if (cellId != Integer.MAX_VALUE && cellId != -1) result.put("cellId", cellId);
            if (!isLatest) result.put("vis", visits);

            // Written unconditionally; with org.json, putting a null value removes the key, so a
            // null type yields no "type" entry.
            result.put("type", type);

            if (wcdmaCellId != Integer.MAX_VALUE)
                result.put("WcdmaCellId", wcdmaCellId);

            if (wcdmaRnc != Integer.MAX_VALUE)
                result.put("WcdmaRnc", wcdmaRnc);

            if (lteSectorId != Integer.MAX_VALUE)
                result.put("LteSectorId", lteSectorId);

            if (lteEnbId != Integer.MAX_VALUE)
                result.put("LteENBId", lteEnbId);

            if (nrEnbId != Integer.MAX_VALUE)
                result.put("NrENBId", nrEnbId);

            if (nrCellId != Integer.MAX_VALUE)
                result.put("NrCellId", nrCellId);

            // Zero counters are left out; a record that was never connected has no "connected" key
            // at all.
            if (connected != 0) result.put("connected", connected);

            if (gsmBsic != Integer.MAX_VALUE)
                result.put("GsmBsic", gsmBsic);

            if (ltePci != Integer.MAX_VALUE)
                result.put("LtePci", ltePci);

            if (cdmaNetworkId != Integer.MAX_VALUE)
                result.put("CdmaNetworkId", cdmaNetworkId);

            if (cdmaSystemId != Integer.MAX_VALUE)
                result.put("CdmaSystemId", cdmaSystemId);

            if (wcdmaPsc != Integer.MAX_VALUE)
                result.put("WcdmaPsc", wcdmaPsc);

            if (tdscdmaCpid != Integer.MAX_VALUE)
                result.put("TdscdmaCpid", tdscdmaCpid);

            if (channelNumber != Integer.MAX_VALUE)
                result.put("chNum", channelNumber);

            if (mcc != Integer.MAX_VALUE)
                result.put("MCC", mcc);

            if (mnc != Integer.MAX_VALUE)
                result.put("MNC", mnc);

            if (lac != Integer.MAX_VALUE)
                result.put("LAC", lac);

            if (tac != Integer.MAX_VALUE)
                result.put("TAC", tac);

            if (mccStr != null)
                result.put("MCCStr", mccStr);

            if (mncStr != null)
                result.put("MNCStr", mncStr);

            if (nrPci != Integer.MAX_VALUE)
                result.put("NrPci", nrPci);

            if (primaryServingConn != 0)
                result.put("primaryServingConn", primaryServingConn);

            if (secondaryServingConn != 0)
                result.put("secondaryServingConn", secondaryServingConn);

            // Every metric follows this pattern. For lteRsrp samples [-100, -100, -98], full mode
            // writes -100 with count 2 and -98 with count 1, while latest mode writes -98.
            if (gsmRssiJson.length() > 0) {
                if (isLatest) {
                    result.put("GsmRssi", gsmRssi.get(gsmRssi.size() - 1));
                } else {
                    result.put("GsmRssi", gsmRssiJson);
                }
            }
            if (tdscdmaRsrpJson.length() > 0) {
                if (isLatest) {
                    result.put("TdscdmaRsrp", tdscdmaRsrp.get(tdscdmaRsrp.size() - 1));
                } else {
                    result.put("TdscdmaRsrp", tdscdmaRsrpJson);
                }
            }
            if (tdscdmaLevelJson.length() > 0) {
                if (isLatest) {
                    result.put("TdscdmaLevel", tdscdmaLevel.get(tdscdmaLevel.size() - 1));
                } else {
                    result.put("TdscdmaLevel", tdscdmaLevelJson);
                }
            }
            if (gsmBerJson.length() > 0) {
                if (isLatest) {
                    result.put("GsmBer", gsmBer.get(gsmBer.size() - 1));
                } else {
                    result.put("GsmBer", gsmBerJson);
                }
            }
            if (gsmLevelJson.length() > 0) {
                if (isLatest) {
                    result.put("GsmLevel", gsmLevel.get(gsmLevel.size() - 1));
                } else {
                    result.put("GsmLevel", gsmLevelJson);
                }
            }
            if (gsmTimingAdvanceJson.length() > 0) {
                if (isLatest) {
                    result.put("GsmTimingAdvance", gsmTimingAdvance.get(gsmTimingAdvance.size() - 1));
                } else {
                    result.put("GsmTimingAdvance", gsmTimingAdvanceJson);
                }
            }
            if (cdmaDbmJson.length() > 0) {
                if (isLatest) {
                    result.put("CdmaDbm", cdmaDbm.get(cdmaDbm.size() - 1));
                } else {
                    result.put("CdmaDbm", cdmaDbmJson);
                }
            }
            if (cdmaEcioJson.length() > 0) {
                if (isLatest) {
                    result.put("CdmaEcio", cdmaEcio.get(cdmaEcio.size() - 1));
                } else {
                    result.put("CdmaEcio", cdmaEcioJson);
                }
            }
            if (evdoSnrJson.length() > 0) {
                if (isLatest) {
                    result.put("EvdoSnr", evdoSnr.get(evdoSnr.size() - 1));
                } else {
                    result.put("EvdoSnr", evdoSnrJson);
                }
            }
            if (cdmaLevelJson.length() > 0) {
                if (isLatest) {
                    result.put("CdmaLevel", cdmaLevel.get(cdmaLevel.size() - 1));
                } else {
                    result.put("CdmaLevel", cdmaLevelJson);
                }
            }
            if (lteRsrpJson.length() > 0) {
                if (isLatest) {
                    result.put("LteRsrp", lteRsrp.get(lteRsrp.size() - 1));
                } else {
                    result.put("LteRsrp", lteRsrpJson);
                }
            }
            if (lteRsrqJson.length() > 0) {
                if (isLatest) {
                    result.put("LteRsrq", lteRsrq.get(lteRsrq.size() - 1));
                } else {
                    result.put("LteRsrq", lteRsrqJson);
                }
            }
            if (lteRssnrJson.length() > 0) {
                if (isLatest) {
                    result.put("LteRssnr", lteRssnr.get(lteRssnr.size() - 1));
                } else {
                    result.put("LteRssnr", lteRssnrJson);
                }
            }
            if (lteCqiJson.length() > 0) {
                if (isLatest) {
                    result.put("LteCqi", lteCqi.get(lteCqi.size() - 1));
                } else {
                    result.put("LteCqi", lteCqiJson);
                }
            }
            if (lteRssiJson.length() > 0) {
                if (isLatest) {
                    result.put("LteRssi", lteRssi.get(lteRssi.size() - 1));
                } else {
                    result.put("LteRssi", lteRssiJson);
                }
            }
            if (lteLevelJson.length() > 0) {
                if (isLatest) {
                    result.put("LteLevel", lteLevel.get(lteLevel.size() - 1));
                } else {
                    result.put("LteLevel", lteLevelJson);
                }
            }
            if (lteTimingAdvanceJson.length() > 0) {
                if (isLatest) {
                    result.put("LteTimingAdvance", lteTimingAdvance.get(lteTimingAdvance.size() - 1));
                } else {
                    result.put("LteTimingAdvance", lteTimingAdvanceJson);
                }
            }
            if (wcdmaRscpJson.length() > 0) {
                if (isLatest) {
                    result.put("WcdmaRscp", wcdmaRscp.get(wcdmaRscp.size() - 1));
                } else {
                    result.put("WcdmaRscp", wcdmaRscpJson);
                }
            }
            if (nrSsSinrJson.length() > 0) {
                if (isLatest) {
                    result.put("NrSsSinr", nrSsSinr.get(nrSsSinr.size() - 1));
                } else {
                    result.put("NrSsSinr", nrSsSinrJson);
                }
            }
            if (nrSsRsrqJson.length() > 0) {
                if (isLatest) {
                    result.put("NrSsRsrq", nrSsRsrq.get(nrSsRsrq.size() - 1));
                } else {
                    result.put("NrSsRsrq", nrSsRsrqJson);
                }
            }
            if (nrCsiSinrJson.length() > 0) {
                if (isLatest) {
                    result.put("NrCsiSinr", nrCsiSinr.get(nrCsiSinr.size() - 1));
                } else {
                    result.put("NrCsiSinr", nrCsiSinrJson);
                }
            }
            if (nrCsiRsrqJson.length() > 0) {
                if (isLatest) {
                    result.put("NrCsiRsrq", nrCsiRsrq.get(nrCsiRsrq.size() - 1));
                } else {
                    result.put("NrCsiRsrq", nrCsiRsrqJson);
                }
            }
            if (nrLevelJson.length() > 0) {
                if (isLatest) {
                    result.put("NrLevel", nrLevel.get(nrLevel.size() - 1));
                } else {
                    result.put("NrLevel", nrLevelJson);
                }
            }
            if (nrCsiRsrpJson.length() > 0) {
                if (isLatest) {
                    result.put("NrCsiRsrp", nrCsiRsrp.get(nrCsiRsrp.size() - 1));
                } else {
                    result.put("NrCsiRsrp", nrCsiRsrpJson);
                }
            }
            if (nrSsRsrpJson.length() > 0) {
                if (isLatest) {
                    result.put("NrSsRsrp", nrSsRsrp.get(nrSsRsrp.size() - 1));
                } else {
                    result.put("NrSsRsrp", nrSsRsrpJson);
                }
            }
        } catch (Exception e) {
            // A failing put is logged, and whatever was added before it is still returned.
            EDebug.l(e);
        }

        return result;
    }

    // Counts how often each value occurs
    private SparseIntArray toSparseCounts(List<Integer> values) {
        // Builds a value-to-count map. A missing key reads back as the Integer.MAX_VALUE default,
        // which starts the count at 1. For example [2, 3, 2] gives 2→2 and 3→1. A null list gives
        // an empty array, and an exception is logged, returning the partial counts.
        SparseIntArray array = new SparseIntArray();
        if (values == null) return array;
        try {

            for (Integer value : values) {
                int count = array.get(value, Integer.MAX_VALUE);
                if (count == Integer.MAX_VALUE) {
                    array.put(value, 1);
                } else {
                    array.put(value, count + 1);
                }
            }

        } catch (Exception e) {
            EDebug.l(e);
        }
        return array;
    }

    @Override
    public String toString() {
        // Prints only the counters, the main identifiers and the raw gsmRssi list; the other
        // metric lists do not appear.
        return "PCellInfo{" +
                "vis=" + visits +
                ", cellId=" + cellId +
                ", channelNumber=" + channelNumber +
                ", type='" + type + '\'' +
                ", GsmRssi=" + gsmRssi +
                ", MCC=" + mcc +
                ", MNC=" + mnc +
                ", LAC=" + lac +
                ", TAC=" + tac +
                '}';
    }
}

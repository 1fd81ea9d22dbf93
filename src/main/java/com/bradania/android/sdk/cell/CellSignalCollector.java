/*
 * Builds per-technology histograms of cell signal readings. Each SignalStrength sample passed to
 * collectSignalStrength is split into NR, LTE, WCDMA, TD-SCDMA and GSM readings. Each reading is
 * range-checked by the SignalRangeValidators helpers, and every reading that passes is tallied
 * through incrementCount into one of the public maps. The maps keep growing across calls, and
 * toJson writes every non-empty map as a nested JSON object under a fixed key.
 */
package com.bradania.android.sdk.cell;

import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.diagnostics.SignalRangeValidators.CellSignalRanges;
import com.bradania.android.sdk.diagnostics.SignalRangeValidators.GsmSignalRanges;
import com.bradania.android.sdk.diagnostics.SignalRangeValidators.LteSignalRanges;
import com.bradania.android.sdk.diagnostics.SignalRangeValidators.BasicSignalRanges;
import com.bradania.android.sdk.diagnostics.SignalRangeValidators.SignalStrengthRanges;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each map is a histogram: the key is a reading value and the value is how many samples had it.
 * The maps are public fields, so other code can read or replace them directly.
 */
public class CellSignalCollector {

    //NR
    public HashMap<Integer,Integer> nrSsSinr;
    public HashMap<Integer,Integer> nrSsRsrq;
    public HashMap<Integer,Integer> nrSsRsrp;
    public HashMap<Integer,Integer> nrCsiSinr;
    public HashMap<Integer,Integer> nrCsiRsrq;
    public HashMap<Integer,Integer> nrCsiRsrp;
    public HashMap<Integer,Integer> nrLevel;
    //LTE
    public HashMap<Integer,Integer> lteRsrp;
    public HashMap<Integer,Integer> lteRsrq;
    public HashMap<Integer,Integer> lteRssnr;
    public HashMap<Integer,Integer> lteCqi;
    public HashMap<Integer,Integer> lteRssi;
    public HashMap<Integer,Integer> lteLevel;
    public HashMap<Integer,Integer> lteTimingAdvance;
    //WCDMA
    public HashMap<Integer,Integer> wcdmaRscp;
    public HashMap<Integer,Integer> wcdmaEcNo;
    //TDSCDMA
    public HashMap<Integer,Integer> tdscdmaRscp;
    public HashMap<Integer, Integer> tdscdmaLevel;
    //GSM
    public HashMap<Integer,Integer> gsmRssi;
    public HashMap<Integer,Integer> gsmBer;
    public HashMap<Integer,Integer> gsmLevel;
    public HashMap<Integer,Integer> gsmTimingAdvance;

    /**
     * Every histogram starts empty, so collectSignalStrength and toJson can use each map without
     * null checks.
     */
    public CellSignalCollector() {
        nrSsSinr = new HashMap<Integer,Integer>();
        nrSsRsrq = new HashMap<Integer,Integer>();
        nrSsRsrp = new HashMap<Integer,Integer>();
        nrCsiSinr = new HashMap<Integer,Integer>();
        nrCsiRsrq = new HashMap<Integer,Integer>();
        nrCsiRsrp = new HashMap<Integer,Integer>();
        nrLevel = new HashMap<Integer,Integer>();
        lteRsrp = new HashMap<Integer,Integer>();
        lteRsrq = new HashMap<Integer,Integer>();
        lteRssnr = new HashMap<Integer,Integer>();
        lteCqi = new HashMap<Integer,Integer>();
        lteRssi = new HashMap<Integer,Integer>();
        wcdmaRscp = new HashMap<Integer,Integer>();
        wcdmaEcNo = new HashMap<Integer,Integer>();
        tdscdmaRscp = new HashMap<Integer,Integer>();
        gsmRssi = new HashMap<Integer,Integer>();
        gsmBer = new HashMap<Integer,Integer>();
        lteLevel = new HashMap<Integer,Integer>();
        tdscdmaLevel = new HashMap<Integer,Integer>();
        gsmLevel = new HashMap<Integer,Integer>();
        lteTimingAdvance = new HashMap<Integer,Integer>();
        gsmTimingAdvance = new HashMap<Integer,Integer>();
    }

    /**
     * Tallies one sample. Any exception outside the reflection block, such as a
     * NumberFormatException from the nrLevel text, is logged by the outer catch and ends work on
     * this sample. Counts already made for the sample stay, and later technologies are skipped.
     */
    public void collectSignalStrength(SignalStrength signalStrength) {
        try {
            // The NR level is parsed from the sample's text form. An empty result from
            // extractValue skips this count. On API 29+ the NR branch below also feeds nrLevel
            // from getLevel, so one sample can add to nrLevel twice.
            String nrLevelStr = extractValue(signalStrength.toString(), "nrLevel");
            if (!nrLevelStr.isEmpty())
                incrementCount(nrLevel, Integer.parseInt(nrLevelStr));

            // getCellSignalStrengths exists from API 29 (Q). Older releases take the else branch,
            // which reads only the GSM strength and, through reflection, LTE values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                List<CellSignalStrength> signalStrengthList = signalStrength.getCellSignalStrengths();
                // There is one flag per technology, so only the first entry of each type in the
                // list is counted. A sample that lists two LTE cells adds one reading per LTE
                // metric.
                boolean nrReceived = false;
                boolean lteReceived = false;
                boolean wcdmaReceived = false;
                boolean tdscdmaReceived = false;
                boolean gsmReceived = false;
                for (CellSignalStrength css : signalStrengthList) {

                    if (css instanceof CellSignalStrengthNr && !nrReceived) {

                        CellSignalStrengthNr cssNr = (CellSignalStrengthNr) css;
                        // Each validator returns null for an out-of-range value. Its non-null
                        // result serves only as a flag; the getter's own value is what gets
                        // counted.
                        Integer ssSinr = CellSignalRanges.validRssnr(cssNr.getSsSinr());
                        if(ssSinr != null)
                            incrementCount(nrSsSinr, cssNr.getSsSinr());

                        Integer ssRsrq = CellSignalRanges.validRsrq(cssNr.getSsRsrq());
                        if(ssRsrq != null)
                            incrementCount(nrSsRsrq, cssNr.getSsRsrq());

                        Integer ssRsrp = CellSignalRanges.validRsrp(cssNr.getSsRsrp());
                        if(ssRsrp != null)
                            incrementCount(nrSsRsrp, cssNr.getSsRsrp());
                        else{
                            // When SS-RSRP fails its range check, getDbm is tried against the same
                            // RSRP range and counted in its place.
                            ssRsrp = CellSignalRanges.validRsrp(cssNr.getDbm());
                            if(ssRsrp != null)
                                incrementCount(nrSsRsrp, cssNr.getDbm());
                        }

                        Integer csiSinr = CellSignalRanges.validRssnr(cssNr.getCsiSinr());
                        if(csiSinr != null)
                            incrementCount(nrCsiSinr, cssNr.getCsiSinr());

                        Integer csiRsrq = CellSignalRanges.validRsrq(cssNr.getCsiRsrq());
                        if(csiRsrq != null)
                            incrementCount(nrCsiRsrq, cssNr.getCsiRsrq());

                        Integer csiRsrp = CellSignalRanges.validRsrp(cssNr.getCsiRsrp());
                        if(csiRsrp != null)
                            incrementCount(nrCsiRsrp, cssNr.getCsiRsrp());

                        Integer level = CellSignalRanges.validLevel(cssNr.getLevel());
                        if(level != null)
                            incrementCount(nrLevel, cssNr.getLevel());

                        nrReceived = true;
                    } else if (css instanceof CellSignalStrengthLte && !lteReceived) {

                        CellSignalStrengthLte cssLte = (CellSignalStrengthLte) css;
                        Integer rsrp = LteSignalRanges.validRsrp(cssLte.getRsrp());
                        if(rsrp != null)
                            incrementCount(lteRsrp, cssLte.getRsrp());
                        else if(LteSignalRanges.rsrpIndexToDbm(cssLte.getAsuLevel()) != null){
                            // This fallback runs only when RSRP is out of range and the ASU level
                            // converts to a non-null value through rsrpIndexToDbm. If the
                            // converted value then fails validRsrp, the sample is tallied under
                            // Integer.MAX_VALUE, so such samples show in LTE_RSRP under that key.
                            Integer rssi = LteSignalRanges.rsrpIndexToDbm(cssLte.getAsuLevel());
                            rssi = rssi != null ? LteSignalRanges.validRsrp(rssi) : null;
                            incrementCount(lteRsrp, rssi != null?rssi:Integer.MAX_VALUE);
                        }

                        Integer rsrq = LteSignalRanges.validRsrq(cssLte.getRsrq());
                        if(rsrq != null)
                            incrementCount(lteRsrq, cssLte.getRsrq());

                        // getRssnr is divided by 10 with integer division before both the check
                        // and the count. For example, 125 becomes 12 and -35 becomes -3, because
                        // the division truncates toward zero.
                        Integer rssnr = LteSignalRanges.validSnr(cssLte.getRssnr() / 10);
                        if(rssnr != null)
                            incrementCount(lteRssnr, cssLte.getRssnr() / 10);

                        Integer cqi = LteSignalRanges.validCqi(cssLte.getCqi());
                        if(cqi != null)
                            incrementCount(lteCqi, cssLte.getCqi());

                        Integer rssi = LteSignalRanges.validRssi(cssLte.getRssi());
                        if(rssi != null)
                            incrementCount(lteRssi, cssLte.getRssi());

                        Integer levelInt = LteSignalRanges.validLevel(cssLte.getLevel());
                        if(levelInt != null)
                            incrementCount(lteLevel, cssLte.getLevel());

                        Integer timingAdvance = LteSignalRanges.validTimingAdvance(cssLte.getTimingAdvance());
                        if(timingAdvance != null)
                            incrementCount(lteTimingAdvance, cssLte.getTimingAdvance());
                        lteReceived = true;
                    } else if (css instanceof CellSignalStrengthWcdma && !wcdmaReceived) {
                        CellSignalStrengthWcdma cssWcdma = (CellSignalStrengthWcdma) css;
                        // getEcNo exists from API 30 (R). It is counted without any range check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                            incrementCount(wcdmaEcNo, cssWcdma.getEcNo());

                        // The WCDMA dBm value goes into wcdmaRscp. If it is out of range, the ASU
                        // level is converted with asuToDbm and checked again, and a null
                        // conversion or a failed check is counted as Integer.MAX_VALUE.
                        Integer rssi = SignalStrengthRanges.validDbm(cssWcdma.getDbm());
                        if(rssi != null)
                            incrementCount(wcdmaRscp, cssWcdma.getDbm());
                        else{
                            rssi = SignalStrengthRanges.asuToDbm(cssWcdma.getAsuLevel());
                            rssi = rssi != null ? SignalStrengthRanges.validDbm(rssi) : null;
                            incrementCount(wcdmaRscp, rssi != null?rssi:Integer.MAX_VALUE);
                        }
                        wcdmaReceived = true;
                    } else if (css instanceof CellSignalStrengthTdscdma && !tdscdmaReceived) {
                        CellSignalStrengthTdscdma cssTdscdma = (CellSignalStrengthTdscdma) css;

                        // RSCP is tried first and getDbm second. Unlike WCDMA and GSM, nothing is
                        // counted when both fail.
                        Integer rssi = BasicSignalRanges.validDbm(cssTdscdma.getRscp());
                        if(rssi != null)
                            incrementCount(tdscdmaRscp, cssTdscdma.getRscp());
                        else{
                            rssi = BasicSignalRanges.validDbm(cssTdscdma.getDbm());
                            if(rssi != null)
                                incrementCount(tdscdmaRscp, cssTdscdma.getDbm());
                        }

                        Integer levelInt = BasicSignalRanges.validLevel(cssTdscdma.getLevel());
                        if(levelInt != null)
                            incrementCount(tdscdmaLevel, cssTdscdma.getLevel());

                        tdscdmaReceived = true;
                    } else if (css instanceof CellSignalStrengthGsm && !gsmReceived) {
                        CellSignalStrengthGsm cssGsm = (CellSignalStrengthGsm) css;

                        // This uses the same fallback as WCDMA but with the GSM conversion and
                        // range: dBm first, then converted ASU, then Integer.MAX_VALUE.
                        Integer rssi = GsmSignalRanges.validDbm(cssGsm.getDbm());
                        if(rssi != null)
                            incrementCount(gsmRssi, cssGsm.getDbm());
                        else{
                            rssi = GsmSignalRanges.asuToDbm(cssGsm.getAsuLevel());
                            rssi = rssi != null ? GsmSignalRanges.validDbm(rssi) : null;
                            incrementCount(gsmRssi, rssi != null?rssi:Integer.MAX_VALUE);
                        }

                        Integer ber = GsmSignalRanges.validBitErrorRate(cssGsm.getBitErrorRate());
                        if(ber != null)
                            incrementCount(gsmBer, cssGsm.getBitErrorRate());

                        Integer levelInt = GsmSignalRanges.validLevel(cssGsm.getLevel());
                        if(levelInt != null)
                            incrementCount(gsmLevel, cssGsm.getLevel());

                        Integer timingAdvance = GsmSignalRanges.validTimingAdvance(cssGsm.getTimingAdvance());
                        if(timingAdvance != null)
                            incrementCount(gsmTimingAdvance, cssGsm.getTimingAdvance());
                        gsmReceived = true;
                    }
                }
            } else {
                // Before API 29 the LTE values are read by reflection

                Integer wcdmaRssi = GsmSignalRanges.asuToDbm(signalStrength.getGsmSignalStrength());
                // The GSM strength is treated as an ASU value and converted. A null conversion
                // becomes Integer.MAX_VALUE before the dBm range check, so whether it is counted
                // in wcdmaRscp depends on validDbm.
                if (wcdmaRssi == null)
                    wcdmaRssi = Integer.MAX_VALUE;

                Integer rssi = SignalStrengthRanges.validDbm(wcdmaRssi);
                if (rssi != null)
                    incrementCount(wcdmaRscp, wcdmaRssi);
                // The reflection calls have their own try block. A missing method or a failed
                // invoke is logged and stops only the remaining LTE readings, while RSRP and RSRQ
                // counts made before the failure stay.
                try {
                    Class signalStrengthClass = signalStrength.getClass();
                    Integer responselteRsrpValue = (Integer) signalStrengthClass.getMethod("getLteRsrp").invoke(signalStrength);
                    rssi = LteSignalRanges.validRsrp(responselteRsrpValue);
                    if (rssi != null)
                        incrementCount(lteRsrp, responselteRsrpValue);

                    Integer responselteRsrqValue = (Integer) signalStrengthClass.getMethod("getLteRsrq").invoke(signalStrength);
                    rssi = LteSignalRanges.validRsrq(responselteRsrqValue);
                    if (rssi != null)
                        incrementCount(lteRsrq, responselteRsrqValue);

                    // A null result from getLteRssnr would throw here on unboxing and be caught
                    // below. The value is scaled by integer division by 10, as in the API 29+
                    // branch.
                    int responselteRssnrValue = ((Integer) signalStrengthClass.getMethod("getLteRssnr").invoke(signalStrength)) / 10;
                    Integer rssnr = LteSignalRanges.validSnr(responselteRssnrValue);
                    if (rssnr != null)
                        incrementCount(lteRssnr, responselteRssnrValue);


                    Integer responselteCqiValue = (Integer) signalStrengthClass.getMethod("getLteCqi").invoke(signalStrength);
                    rssi = LteSignalRanges.validCqi(responselteCqiValue);
                    if (rssi != null)
                        incrementCount(lteCqi, responselteCqiValue);
                } catch (Throwable t) {
                    EDebug.l(t);
                }
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    /**
     * Adds one to the count for value, starting at 1 when the key is absent. For example, counting
     * -95 twice into an empty map leaves {-95: 2}.
     */
    private void incrementCount(HashMap<Integer, Integer> hash, Integer value){

        if(hash.containsKey(value)){
            hash.put(value, hash.get(value)+1);
        }
        else{
            hash.put(value, 1);
        }
    }

    /**
     * Returns the text between the first '=' and the first space after startStr, with commas
     * removed. For example, "... nrLevel=3, ..." yields "3". Any index failure, such as startStr
     * missing (indexOf gives -1) or no space after it, is swallowed and the empty string is
     * returned.
     */
    private String extractValue(String nr, String startStr) {
        String result = "";
        try {
            result = nr.substring(nr.indexOf(startStr));
            result = result.substring(result.indexOf("=")+1, result.indexOf(" "));
            result = result.replace(",", "");
        } catch (Exception ignore) { }
        return result;
    }

    /**
     * Writes one entry per non-empty histogram. For example, lteRsrp holding {-95: 3} becomes
     * "LTE_RSRP": {"-95": 3}, and empty maps add no key. tdscdmaRscp is written under
     * TDSCDMA_RSRP.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject jsn = new JSONObject();

        //NR
        putMap(jsn, "NR_SS_SINR", nrSsSinr);
        putMap(jsn, "NR_SS_RSRQ", nrSsRsrq);
        putMap(jsn, "NR_SS_RSRP", nrSsRsrp);
        putMap(jsn, "NR_CSI_SINR", nrCsiSinr);
        putMap(jsn, "NR_CSI_RSRQ", nrCsiRsrq);
        putMap(jsn, "NR_CSI_RSRP", nrCsiRsrp);
        putMap(jsn, "NR_LEVEL", nrLevel);
        //LTE
        putMap(jsn, "LTE_RSRP", lteRsrp);
        putMap(jsn, "LTE_RSRQ", lteRsrq);
        putMap(jsn, "LTE_RSSNR", lteRssnr);
        putMap(jsn, "LTE_CQI", lteCqi);
        putMap(jsn, "LTE_RSSI", lteRssi);
        putMap(jsn, "LTE_LEVEL", lteLevel);
        putMap(jsn, "LTE_TIMING_ADVANCE", lteTimingAdvance);
        //WCDMA
        putMap(jsn, "WCDMA_RSCP", wcdmaRscp);
        putMap(jsn, "WCDMA_ECNO", wcdmaEcNo);
        //TDSCDMA
        putMap(jsn, "TDSCDMA_RSRP", tdscdmaRscp);
        putMap(jsn, "TDSCDMA_LEVEL", tdscdmaLevel);
        //GSM
        putMap(jsn, "GSM_RSSI", gsmRssi);
        putMap(jsn, "GSM_BER", gsmBer);
        putMap(jsn, "GSM_LEVEL", gsmLevel);
        putMap(jsn, "GSM_TIMING_ADVANCE", gsmTimingAdvance);

        return jsn;
    }

    /**
     * Copies the map into a JSON object with stringified keys and attaches it only when the map
     * has entries.
     */
    private void putMap(JSONObject mainJson, String key, HashMap<Integer, Integer> map) throws JSONException {
        JSONObject json = new JSONObject();

        for (Integer mKey: map.keySet()) {
            String strKey = String.valueOf(mKey);
            json.put(strKey, map.get(mKey));
        }

        if(!map.keySet().isEmpty()){
            mainJson.put(key, json);
        }
    }
}

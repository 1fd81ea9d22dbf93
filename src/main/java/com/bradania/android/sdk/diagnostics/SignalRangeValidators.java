/*
 * Bounds checks for cellular signal readings, grouped by radio type, each returning the value
 * boxed when it lies inside an inclusive range and null otherwise, so callers can keep null for a
 * missing or out-of-range reading. Four converters first run the matching index or ASU check and
 * then map to dBm, returning null for invalid input. The classes share no state and need no call
 * order, and several methods repeat the same bounds in different groups.
 */
package com.bradania.android.sdk.diagnostics;

public class SignalRangeValidators {

    /**
     * Its RSRP index, RSRP, RSRQ and level checks match LteSignalRanges.
     */
    public static class CellSignalRanges {

        public static Integer validRsrpIndex(int rsrp) {

            if (rsrp >= 0 && rsrp <= 97) {
                return rsrp;
            }

            return null;

        }

        public static Integer validRsrp(int rsrp) {

            if (rsrp >= -140 && rsrp <= -44) {
                return rsrp;
            }

            return null;

        }

        /**
         * Converts an RSRP index (0..97) to dBm
         *
         * @param rsrp
         * @return as dBm
         */
        public static Integer rsrpIndexToDbm(int rsrp) {

            // An out-of-range index returns null before any arithmetic.
            Integer x = validRsrpIndex(rsrp);
            if (x == null) {
                return null;
            }

            // Integer division truncates toward zero: index 0 gives -283/2 = -141, 50 gives -183/2
            // = -91 and 97 gives -89/2 = -44.
            return (2 * rsrp - 140 - 143) / 2;

        }

        public static Integer validRsrq(int rsrq) {

            if (rsrq >= -20 && rsrq <= -3) {
                return rsrq;
            }

            return null;

        }

        public static Integer validRssnr(int rssnr) {

            if (rssnr >= -23 && rssnr <= 23) {
                return rssnr;
            }

            return null;

        }

        public static Integer validPciRsrp(int pciRsrp) {

            if (pciRsrp >= -140 && pciRsrp <= -44) {
                return pciRsrp;
            }

            return null;

        }

        public static Integer validPciRsrq(int pciRsrq) {

            if (pciRsrq >= -20 && pciRsrq <= -3) {
                return pciRsrq;
            }

            return null;

        }

        public static Integer validPciRssnr(int pciRssnr) {

            // Accepts up to 40, wider than validRssnr's upper bound of 23.
            if (pciRssnr >= -23 && pciRssnr <= 40) {
                return pciRssnr;
            }

            return null;

        }

        /**
         * Accepts 0 to 4 inclusive; the same level check appears in every group.
         */
        public static Integer validLevel(int level) {

            if (level >= 0 && level <= 4) {
                return level;
            }

            return null;

        }

    }

    /**
     * The RSRP index, RSRP, RSRQ and level methods duplicate CellSignalRanges; the rest are
     * LTE-only.
     */
    public static class LteSignalRanges {

        public static Integer validRsrpIndex(int rsrp) {

            if (rsrp >= 0 && rsrp <= 97) {
                return rsrp;
            }

            return null;

        }

        public static Integer validRsrp(int rsrp) {

            if (rsrp >= -140 && rsrp <= -44) {
                return rsrp;
            }

            return null;

        }

        /**
         * Converts an RSRP index (0..97) to dBm
         *
         * @param rsrp
         * @return as dBm
         */
        public static Integer rsrpIndexToDbm(int rsrp) {

            Integer x = validRsrpIndex(rsrp);
            if (x == null) {
                return null;
            }

            // Same formula as CellSignalRanges.rsrpIndexToDbm, so index 97 maps to -44 here too.
            return (2 * rsrp - 140 - 143) / 2;

        }

        public static Integer validRsrq(int rsrq) {

            if (rsrq >= -20 && rsrq <= -3) {
                return rsrq;
            }

            return null;

        }

        public static Integer validRssi(int rssi) {

            if (rssi >= -113 && rssi <= -51) {
                return rssi;
            }

            return null;

        }

        public static Integer validSnr(int snr) {

            if (snr >= -10 && snr <= 40) {
                return snr;
            }

            return null;

        }

        public static Integer validCqi(int cqi) {

            if (cqi >= 0 && cqi <= 15) {
                return cqi;
            }

            return null;

        }

        public static Integer validLevel(int level) {

            if (level >= 0 && level <= 4) {
                return level;
            }

            return null;

        }

        public static Integer validTimingAdvance(int timingAdvance) {

            // Both ends are inclusive, so 0 and 1282 pass while -1 and 1283 return null.
            if (timingAdvance >= 0 && timingAdvance <= 1282) {
                return timingAdvance;
            }

            return null;

        }

    }

    /**
     * Plain dBm and level checks with no technology-specific fields.
     */
    public static class BasicSignalRanges {

        public static Integer validDbm(int dbm) {

            if (dbm >= -120 && dbm <= -24) {
                return dbm;
            }

            return null;

        }

        public static Integer validLevel(int level) {

            if (level >= 0 && level <= 4) {
                return level;
            }

            return null;

        }

    }

    /**
     * Level, RSSI, SNR and quality checks; the quality check is the only one in the file accepting
     * 0 to 8.
     */
    public static class SignalQualityRanges {

        public static Integer validLevel(int networkLevel) {

            if (networkLevel >= 0 && networkLevel <= 4) {
                return networkLevel;
            }

            return null;

        }

        public static Integer validRssi(int networkRssi) {

            if (networkRssi >= -120 && networkRssi <= -24) {
                return networkRssi;
            }

            return null;

        }

        public static Integer validSnr(int networkSnr) {

            if (networkSnr >= -20 && networkSnr <= -3) {
                return networkSnr;
            }

            return null;

        }

        public static Integer validQuality(int networkQuality) {

            if (networkQuality >= 0 && networkQuality <= 8) {
                return networkQuality;
            }

            return null;

        }

    }

    /**
     * ASU and dBm checks with an ASU converter spanning 0 to 96.
     */
    public static class SignalStrengthRanges {

        public static Integer validAsu(int asu) {

            if (asu >= 0 && asu <= 96) {
                return asu;
            }

            return null;

        }

        /**
         * Returns dBm from ASU
         *
         * @param asu
         * @return as dBm
         */
        public static Integer asuToDbm(int asu) {

            Integer x = validAsu(asu);
            if (x == null) {
                return null;
            }

            // Subtracts 115 with no scaling: ASU 0 gives -115 and ASU 20 gives -95.
            return asu - 115;

        }

        public static Integer validDbm(int dbm) {

            if (dbm >= -120 && dbm <= -24) {
                return dbm;
            }

            return null;

        }

        public static Integer validLevel(int level) {

            if (level >= 0 && level <= 4) {
                return level;
            }

            return null;

        }

    }

    /**
     * Its dBm range of -113 to -51 is exactly what asuToDbm produces from ASU 0 to 31.
     */
    public static class GsmSignalRanges {

        public static Integer validAsu(int asu) {

            if (asu >= 0 && asu <= 31) {
                return asu;
            }

            return null;

        }

        /**
         * Returns dBm from ASU
         *
         * @param asu
         * @return as dBm
         */
        public static Integer asuToDbm(int asu) {

            Integer x = validAsu(asu);
            if (x == null) {
                return null;
            }

            // Two dB per ASU step: 0 gives -113, 15 gives -83 and 31 gives -51, the bounds of
            // validDbm in this class.
            return 2 * asu - 113;

        }

        public static Integer validBitErrorRate(int bitErrorRate) {

            if (bitErrorRate >= 0 && bitErrorRate <= 7) {
                return bitErrorRate;
            }

            return null;

        }

        public static Integer validDbm(int dbm) {

            if (dbm >= -113 && dbm <= -51) {
                return dbm;
            }

            return null;

        }

        public static Integer validLevel(int level) {

            if (level >= 0 && level <= 4) {
                return level;
            }

            return null;

        }

        public static Integer validTimingAdvance(int timingAdvance) {

            // Inclusive bounds: 219 passes, 220 returns null.
            if (timingAdvance >= 0 && timingAdvance <= 219) {
                return timingAdvance;
            }

            return null;

        }

    }

}

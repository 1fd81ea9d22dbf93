/*
 * Each constant fixes its mode number and four generation flags when it is built, and nothing
 * changes them afterwards. get turns a stored number back into a constant, getValue gives the
 * number, and getMode gives the constant's name.
 */
package com.zalrobex.weplansdk;

/**
 * The phone's preferred network mode, by the radio's network mode numbers, with the generations
 * each mode allows.
 */
public enum NetworkPreference {
    /**
     * Unknown is what get returns for a number that matches no constant. Its -1 and its all-false
     * flags mean it allows no generation.
     */
    Unknown(-1, false, false, false, false),
    WCDMA_PREF(0, false, false, true, true),
    GSM_ONLY(1, false, false, false, true),
    WCDMA_ONLY(2, false, false, true, false),
    GSM_UMTS(3, false, false, true, true),
    CDMA(4, false, false, true, true),
    CDMA_NO_EVDO(5, false, false, false, true),
    EVDO_NO_CDMA(6, false, false, true, false),
    GLOBAL(7, false, false, true, true),
    LTE_CDMA_EVDO(8, false, true, true, true),
    LTE_GSM_WCDMA(9, false, true, true, true),
    LTE_CDMA_EVDO_GSM_WCDMA(10, false, true, true, true),
    LTE_ONLY(11, false, true, false, false),
    /**
     * Reading the flags: LTE_WCDMA(12, false, true, true, false) allows 4G and 3G but not 5G or
     * 2G.
     */
    LTE_WCDMA(12, false, true, true, false),
    TDSCDMA_ONLY(13, false, false, true, false),
    TDSCDMA_WCDMA(14, false, false, true, false),
    LTE_TDSCDMA(15, false, true, true, false),
    TDSCDMA_GSM(16, false, false, true, true),
    LTE_TDSCDMA_GSM(17, false, true, true, true),
    TDSCDMA_GSM_WCDMA(18, false, false, true, true),
    LTE_TDSCDMA_WCDMA(19, false, true, true, false),
    LTE_TDSCDMA_GSM_WCDMA(20, false, true, true, true),
    TDSCDMA_CDMA_EVDO_GSM_WCDMA(21, false, false, true, true),
    LTE_TDSCDMA_CDMA_EVDO_GSM_WCDMA(22, false, true, true, true),
    NR_ONLY(23, true, false, false, false),
    NR_LTE(24, true, true, false, false),
    NR_LTE_CDMA_EVDO(25, true, true, true, true),
    NR_LTE_GSM_WCDMA(26, true, true, true, true),
    NR_LTE_CDMA_EVDO_GSM_WCDMA(27, true, true, true, true),
    NR_LTE_WCDMA(28, true, true, true, false),
    NR_LTE_TDSCDMA(29, true, true, true, false),
    NR_LTE_TDSCDMA_GSM(30, true, true, true, true),
    NR_LTE_TDSCDMA_WCDMA(31, true, true, true, false),
    NR_LTE_TDSCDMA_GSM_WCDMA(32, true, true, true, true),
    NR_LTE_TDSCDMA_CDMA_EVDO_GSM_WCDMA(33, true, true, true, true);

    private final int value;
    private final boolean has5G;
    private final boolean has4G;
    private final boolean has3G;
    private final boolean has2G;

    /**
     * The arguments after value are has5G, has4G, has3G and has2G, in that order. Swapping two of
     * them would quietly change which generations a mode allows.
     */
    NetworkPreference(int value, boolean has5G, boolean has4G, boolean has3G, boolean has2G) {
        this.value = value;
        this.has5G = has5G;
        this.has4G = has4G;
        this.has3G = has3G;
        this.has2G = has2G;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the constant's name, so renaming a constant changes the mode string it yields.
     */
    public String getMode() {
        return name();
    }

    public boolean has5G() {
        return has5G;
    }

    public boolean has4G() {
        return has4G;
    }

    public boolean has3G() {
        return has3G;
    }

    public boolean has2G() {
        return has2G;
    }

    /**
     * Scans every constant in declaration order and returns the first match, so mode numbers must
     * stay unique. For example, get(24) gives NR_LTE and get(40) gives Unknown.
     */
    public static NetworkPreference get(int value) {
        for (NetworkPreference preference : values()) {
            if (preference.value == value) return preference;
        }
        return Unknown;
    }
}

/*
 * CSI and SS measurements each give RSRP, RSRQ and SINR. Timing advance comes both as a plain int
 * and as a nullable value in microseconds.
 */
package com.zalrobex.weplansdk;

/** 5G NR signal values; Integer.MAX_VALUE where the radio gave none. */
public interface NrCellSignal extends CellData {
    int getCsiRsrp();

    int getCsiRsrq();

    int getCsiSinr();

    int getSsRsrp();

    int getSsRsrq();

    int getSsSinr();

    int getTimingAdvance();

    /** Null when the radio gave none. */
    Integer getTimingAdvanceMicros();
}

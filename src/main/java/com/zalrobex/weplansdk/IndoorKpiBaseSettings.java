/*
 * The wifi scan ban time as a Java interface, with Default as a constant Java callers can read
 * directly; Default returns 0.
 */
package com.zalrobex.weplansdk;

/** How long wifi scans are held back between indoor readings. */
public interface IndoorKpiBaseSettings {
    long getWifiScanBanTime();

    IndoorKpiBaseSettings Default = new IndoorKpiBaseSettings() {
        @Override
        public long getWifiScanBanTime() {
            return 0L;
        }
    };
}

/*
 * Limits for grouping locations: integer distance and accuracy bounds, a minimum wifi RSSI, a
 * maximum wifi count, and two times, one for triggering a wifi scan and one bounding a group made
 * by a scan. Default is one shared anonymous instance on the interface, and it answers zero to
 * every getter.
 */
package com.zalrobex.weplansdk;

/** How locations are grouped: max distance and accuracy, and the wifi scans that trigger and bound a group. */
public interface LocationGroupSettings {
    int getMaxDistance();

    int getMaxAccuracy();

    int getMinWifiRssi();

    int getMaxWifi();

    long getMinTimeTriggerWifiScan();

    long getMaxTimeGroupByWifiScan();

    /** No grouping limits set. */
    LocationGroupSettings Default = new LocationGroupSettings() {
        @Override
        public int getMaxDistance() {
            return 0;
        }

        @Override
        public int getMaxAccuracy() {
            return 0;
        }

        @Override
        public int getMinWifiRssi() {
            return 0;
        }

        @Override
        public int getMaxWifi() {
            return 0;
        }

        @Override
        public long getMinTimeTriggerWifiScan() {
            return 0L;
        }

        @Override
        public long getMaxTimeGroupByWifiScan() {
            return 0L;
        }
    };
}

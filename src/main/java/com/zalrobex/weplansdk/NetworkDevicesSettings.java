/*
 * Default returns zero for both the delay between scans and the scan timeout. It is a shared
 * anonymous instance on the interface.
 */
package com.zalrobex.weplansdk;

/** How long to wait between network devices scans, and each scan's timeout. */
public interface NetworkDevicesSettings {
    long getDelay();

    int getTimeout();

    NetworkDevicesSettings Default = new NetworkDevicesSettings() {
        @Override
        public long getDelay() {
            return 0L;
        }

        @Override
        public int getTimeout() {
            return 0;
        }
    };
}

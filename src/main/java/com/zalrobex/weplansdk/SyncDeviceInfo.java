/*
 * Read-only device facts for a sync: OS version, root state, brand, manufacturer, model, screen
 * size, TAC and language.
 */
package com.zalrobex.weplansdk;

/** The device a sync is sent from. */
public interface SyncDeviceInfo {
    int getOsVersion();

    boolean isRooted();

    String getDeviceBrand();

    String getDeviceManufacturer();

    String getDeviceOsVersion();

    double getDeviceScreenSize();

    String getDeviceModel();

    String getDeviceTac();

    String getDeviceLanguageIso();
}

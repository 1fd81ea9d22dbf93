/*
 * Read-only view of one hardware sensor's properties, with the reporting mode and the type given
 * as the SDK's enums instead of raw integers; SerializerProvider pairs this interface with its own
 * converter.
 */
package com.zalrobex.weplansdk;

/** A device sensor's description, as android.hardware.Sensor gives it. */
public interface SensorInfo {
    SensorReportingMode getReportingMode();
    int getFifoMaxEventCount();
    int getMinDelay();
    int getFifoReservedEventCount();
    String getTypeName();
    String getVendor();
    float getResolution();
    String getName();
    SensorType getType();
    float getPower();
    int getMaxDelay();
    int getVersion();
    float getMaximumRange();
}

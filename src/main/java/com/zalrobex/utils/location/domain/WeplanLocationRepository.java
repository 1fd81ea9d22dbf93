/*
 * Contract for a source of device locations. Listeners register for deliveries and availability
 * changes, the last location can be fetched either blocking or through a callback, and request
 * settings can be read and replaced.
 */
package com.zalrobex.utils.location.domain;

import com.zalrobex.utils.location.domain.model.WeplanLocation;
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback;
import com.zalrobex.utils.location.domain.model.WeplanLocationResultListener;
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings;

import java.util.concurrent.ExecutionException;

/** Location updates for many listeners, the last location, and the settings updates are asked with. */
public interface WeplanLocationRepository {
    void addLocationListener(WeplanLocationResultListener listener);

    void removeListener(WeplanLocationResultListener listener);

    /** Hands every listener over to another repository. */
    void transferTo(WeplanLocationRepository locationRepository);

    /**
     * Blocks the caller; it may throw if interrupted or if the lookup fails.
     */
    WeplanLocation getLastLocation() throws InterruptedException, ExecutionException;

    /**
     * Non-blocking form; the callback may receive null.
     */
    void getLastLocation(WeplanLocationCallback callback);

    boolean isLocationAvailable();

    String getClientTag();

    WeplanLocationSettings getCurrentSettings();

    void updateSettings(WeplanLocationSettings settings);
}

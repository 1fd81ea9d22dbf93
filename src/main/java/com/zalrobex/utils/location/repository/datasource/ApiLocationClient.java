package com.zalrobex.utils.location.repository.datasource;

import com.zalrobex.utils.location.domain.model.WeplanLocation;
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback;
import com.zalrobex.utils.location.domain.model.WeplanLocationResultReadable;
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings;

import java.util.concurrent.ExecutionException;

/**
 * Provides tools to check
 * - location availability
 * - location add/remove
 * - last location
 */
public interface ApiLocationClient<T> {

    /**
     * Returns whether location is available.
     */
    boolean isLocationAvailable();

    /**
     * Requests location updates.
     */
    void requestLocationUpdates(final WeplanLocationSettings options,
                                final ApiLocationCallback<T> onLocation);

    /**
     * Removes location updates callback.
     */
    void removeLocationUpdates(final ApiLocationCallback<T> onLocation);

    /**
     * Get last location through callback.
     */
    void getLastLocation(final WeplanLocationCallback weplanLocationCallback);

    /**
     * Returns last location.
     * @return WeplanLocation object
     */
    WeplanLocation getLastLocation() throws InterruptedException, ExecutionException;

    /**
     * Converts a platform location of type T plus the settings used to request it into the
     * readable result type.
     */
    WeplanLocationResultReadable wrap(final T location,
                                      final WeplanLocationSettings options);

    /**
     * Tag to identify logs
     */
    String getClientTag();

}

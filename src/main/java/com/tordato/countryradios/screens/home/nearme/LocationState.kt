/*
 * Closed set of states for a location-based radio list: loading, a loaded list, a failure with its
 * cause, no location, or a first permission request.
 */
package com.tordato.countryradios.screens.home.nearme

import app.events.RadioItem

sealed interface LocationState {
    data object Loading : LocationState
    data class Success(val hasPermission: Boolean, val data: List<RadioItem>) : LocationState
    data class FailedUnknown(val hasPermission: Boolean, val throwable: Throwable) : LocationState
    data object FailedLocation : LocationState
    data object RequestPermissionFirstTime : LocationState
}

/*
 * Loads a list of radios once a device location is available and publishes each stage as a
 * LocationState through LiveData. The state starts as Loading in init. loadNearby asks
 * LocationHelper for a network and a GPS location, then either posts a no-location state or
 * fetches the list off the main thread and posts Success or FailedUnknown. toggleFavorite runs on
 * its own and shows the application's ad configuration when the toggle returns true. The nested
 * Factory builds instances with no arguments.
 */
package com.tordato.countryradios.screens.home.nearme

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.application.BaseApplication
import com.tordato.countryradios.CountryRadiosApplication
import app.events.RadioItem
import app.library.selection.FavoritesUseCase
import location.LocationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.lifecycle.asLiveData
import app.location2.LocationHelper
import app.media.ContentRepository
import app.media.MediaRepository
import app.media.PodcastCache
import app.media.UserContent

class NearMeViewModel : ViewModel() {

    private val stationRepository by lazy { BaseApplication.getInstance().analyticsManager }
    private val locationSource by lazy { UserContent() }
    private val locationUseCase by lazy { MediaRepository(ContentRepository(LocationProvider), locationSource) }
    private val listingUseCase by lazy {
        FavoritesUseCase(locationSource, PodcastCache, stationRepository)
    }

    /**
     * Written only with postValue, so updates can come from the IO coroutine; observers read it
     * through state.
     */
    private val stateLiveData = MutableLiveData<LocationState>()

    init {
        stateLiveData.postValue(LocationState.Loading)
    }

    val state: LiveData<LocationState> = stateLiveData.asLiveData()

    /**
     * hasPermission is carried into every result state, so the screen can tell a
     * granted-permission failure from a missing one.
     */
    fun loadNearby(hasPermission: Boolean) = viewModelScope.launch(Dispatchers.IO) {
        val isNetworkEnabled = LocationHelper.getNetworkLocation() != null
        val isGpsEnabled = LocationHelper.getGpsLocation() != null
        // Neither provider has a known location
        if (!isNetworkEnabled && !isGpsEnabled) {
            // Without a location, false hasPermission yields RequestPermissionFirstTime and true
            // yields FailedLocation.
            stateLiveData.postValue(
                if (!hasPermission) LocationState.RequestPermissionFirstTime else LocationState.FailedLocation
            )
        } else {
            // Any Throwable from getPopularRadios becomes FailedUnknown, replacing the Loading
            // posted just before.
            try {
                stateLiveData.postValue(LocationState.Loading)
                val data = withContext(Dispatchers.IO) {
                    locationUseCase.getPopularRadios()
                }
                stateLiveData.postValue(LocationState.Success(hasPermission, data))
            } catch (e: Throwable) {
                stateLiveData.postValue(LocationState.FailedUnknown(hasPermission, e))
            }
        }
    }

    /**
     * Launched on viewModelScope's default dispatcher, the main thread, unlike loadNearby.
     */
    fun toggleFavorite(item: RadioItem) = viewModelScope.launch {
        if (listingUseCase.toggleSelected(item)) {
            CountryRadiosApplication.getInstance().adConfig.show()
        }
    }

    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = NearMeViewModel() as T
    }
}

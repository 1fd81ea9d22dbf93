/*
 * Loads the radio stations for one id through the repository and publishes the outcome as a
 * read-only UiState stream: Loading, then Success or Error. The screen observes getState and calls
 * loadStations. Each call cancels the previous load, so only the latest request publishes, and
 * onCleared cancels whatever is still running.
 */
package com.tordato.countryradios.screens.regions.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import uistate.UiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.lifecycle.asLiveData as toImmutable
import app.media.ContentRepository
import app.library.selection.FavoritesUseCase

class RegionDetailViewModel(
    private val repository: ContentRepository,
    private val favoritesUseCase: FavoritesUseCase
) : ViewModel() {

    private val stateLiveData: MutableLiveData<UiState> = MutableLiveData()
    /**
     * Only this read-only view leaves the class; every write goes through stateLiveData.
     */
    private val state = stateLiveData.toImmutable()

    private var loadJob: Job? = null

    class ViewModelFactory(
        private val repository: ContentRepository,
        private val favoritesUseCase: FavoritesUseCase
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, so the unchecked cast holds only when RegionDetailViewModel
            // is the class requested.
            return RegionDetailViewModel(repository, favoritesUseCase) as T
        }
    }

    override fun onCleared() {
        loadJob?.cancel()
        loadJob = null
    }

    fun getState(): LiveData<UiState> {
        return state
    }

    fun loadStations(genreId: Long) {
        // Cancelling first keeps an older, slower request from overwriting the state of this one.
        loadJob?.cancel()

        stateLiveData.value = UiState.Loading

        loadJob = viewModelScope.launch(Dispatchers.Main) {
            try {
                val radioStations = repository.getRadiosByGenre(genreId, -1)
                // The repository call may return after a cancel; isActive keeps those stale
                // stations from being posted.
                if (isActive) {
                    stateLiveData.value = UiState.Success(radioStations)
                }
            } catch (error: Throwable) {
                if (isActive) {
                    stateLiveData.value = UiState.Error(error)
                }
            }
        }
    }
}

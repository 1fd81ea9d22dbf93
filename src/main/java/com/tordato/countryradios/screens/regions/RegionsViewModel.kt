/*
 * Loads the region data once on construction and exposes it as read-only state. The state is
 * Loading first, then Success with the repository result or Error with the thrown exception. Each
 * call to loadRegions cancels the one still running, so only the latest load posts its outcome.
 */
package com.tordato.countryradios.screens.regions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.lifecycle.asLiveData as readOnly
import app.media.ContentRepository
import uistate.UiState

class RegionsViewModel(private val repository: ContentRepository) : ViewModel() {

    private val state = MutableLiveData<UiState>()
    private var loadJob: Job? = null

    val stateLiveData: LiveData<UiState> = state.readOnly()

    init {
        loadRegions()
    }

    override fun onCleared() {
        loadJob?.cancel()
        loadJob = null
    }

    fun loadRegions() {
        loadJob?.cancel()
        state.postValue(UiState.Loading)
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val regions = repository.getAllRadios()
                // Skips posting after cancellation, so a load replaced by a newer one, or cleared
                // along with the view model, leaves the state alone.
                if (!isActive) return@launch
                state.postValue(UiState.Success(regions))
            }.onFailure { throwable ->
                if (!isActive) return@launch
                state.postValue(UiState.Error(throwable))
            }
        }
    }

    class RegionsViewModelFactory(private val repository: ContentRepository) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RegionsViewModel(repository) as T
        }
    }
}

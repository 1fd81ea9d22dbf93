/*
 * Loads the top radio list from the content repository on the IO dispatcher and publishes loading,
 * success or error UI state through read-only LiveData. Loading starts as soon as the view model
 * is built and can be rerun through loadStations. Favorite toggling goes through the use case, and
 * the application's ad configuration is refreshed only when the item ends up selected.
 */
package com.tordato.countryradios.screens.world

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.events.BrowsableItem
import app.lifecycle.asLiveData as toLiveData
import app.media.ContentRepository
import app.library.selection.FavoritesUseCase
import com.tordato.countryradios.CountryRadiosApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import uistate.UiState

class WorldViewModel(
    private val repository: ContentRepository,
    private val favoritesUseCase: FavoritesUseCase,
) : ViewModel() {

    private val mutableState = MutableLiveData<UiState>()

    /**
     * Runs before state is assigned below, which is fine because loadStations only posts to
     * mutableState, already initialized above.
     */
    init {
        loadStations()
    }

    val state = mutableState.toLiveData()

    fun loadStations(): Job = viewModelScope.launch(Dispatchers.IO) {

        // postValue rather than setValue, because this coroutine runs off the main thread.
        mutableState.postValue(UiState.Loading)
        try {
            val items = repository.getTopRadios()
            val newState = if (items != null) {
                UiState.Success(items)
            } else {
                // A null result is reported as an error state, so observers never receive a
                // success holding null.
                UiState.Error("World stations returned null")
            }
            mutableState.postValue(newState)
        } catch (error: Throwable) {
            mutableState.postValue(UiState.Error(error))
        }
    }

    fun toggleFavorite(item: BrowsableItem) {
        val isFav = favoritesUseCase.toggleSelected(item)
        if (isFav) {
            CountryRadiosApplication
                .getInstance()
                .adConfig
                .refresh()
        }
    }

    class WorldViewModelFactory(
        private val repository: ContentRepository,
        private val favoritesUseCase: FavoritesUseCase,
    ) : ViewModelProvider.Factory {
        /**
         * The factory ignores modelClass and always builds a WorldViewModel, so the cast is
         * unchecked.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return WorldViewModel(repository, favoritesUseCase) as T
        }

    }


}

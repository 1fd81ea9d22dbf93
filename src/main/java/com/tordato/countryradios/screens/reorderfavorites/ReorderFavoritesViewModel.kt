/*
 * Loads the user's favourite radios for the reorder screen and saves the edited list as deletions
 * plus a new order. State carries Loading, then Success or Error, for the load. Events carry a
 * one-shot CloseScreen or SaveError. A save gives the first listed row the highest position,
 * matching the order loadFavorites returns, and onCleared cancels any running job.
 */
package com.tordato.countryradios.screens.reorderfavorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import uistate.UiState
import app.media2.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.lifecycle.asLiveData as toImmutable
import app.media.UserContent

class ReorderFavoritesViewModel  : ViewModel() {

    /**
     * Created on first use; every use shown runs inside a Main coroutine.
     */
    private val favoritesStore: UserContent by lazy {
        UserContent()
    }

    private val mutableState = MutableLiveData<UiState>()
    private val mutableEvents = MutableLiveData<ReorderFavoritesEvent>()

    private val state = mutableState.toImmutable()
    private val events = mutableEvents.toImmutable()

    private var currentJob: Job? = null
    private var pendingJob: Job? = null

    override fun onCleared() {
        super.onCleared()
        currentJob?.cancel()
        currentJob = null

        pendingJob?.cancel()
        pendingJob = null
    }

    /**
     * Delivered through LiveData, so an observer that subscribes again receives the last event
     * again.
     */
    sealed interface ReorderFavoritesEvent {
        data object CloseScreen : ReorderFavoritesEvent
        data class SaveError(val throwable: Throwable) : ReorderFavoritesEvent
    }

    fun closeScreen() {
        mutableEvents.value = ReorderFavoritesEvent.CloseScreen
    }

    fun getState(): LiveData<UiState> {
        return state
    }

    fun getEvents(): LiveData<ReorderFavoritesEvent> {
        return events
    }

    fun loadFavorites() {
        currentJob?.cancel()
        mutableState.value = UiState.Loading
        currentJob = viewModelScope.launch(Dispatchers.Main) {
            try {
                // Listed as the favourites are (highest order first), the order the save writes.
                val radioStations = favoritesStore.getFavoriteRadios()
                if (isActive) {
                    mutableState.value = UiState.Success(radioStations)
                }
            } catch (error: Exception) {
                if (isActive) {
                    mutableState.value = UiState.Error(error)
                }
            }
        }
    }

    private fun applyDeletesAndOrder(deleteIds: List<Long>, favorites: List<MediaType>) {
        val favoritesSize = favorites.size
        // The first row listed takes the highest order, as the favourites are listed.
        val result = favorites.mapIndexed { index, radioStation ->
            val newIndex = favoritesSize - 1 - index
            radioStation.copy(position = newIndex)
        }

        // Any exception thrown here reaches the catch in saveChanges and becomes a SaveError.
        favoritesStore.updateFavorites(deleteIds, result)
    }

    fun saveChanges(
        deleteIds: List<Long>,
        favorites: List<MediaType>
    ) {
        // Stored in currentJob, so onCleared also cancels a save in progress, and a later
        // loadFavorites call cancels it too.
        currentJob = viewModelScope.launch(Dispatchers.Main) {
            try {
                applyDeletesAndOrder(deleteIds, favorites)

                // If the view model is cleared mid-save, isActive is false and no event is sent.
                if (isActive) {
                    mutableEvents.value = ReorderFavoritesEvent.CloseScreen
                }
            } catch (rollbackException: Exception) {
                if (isActive) {
                    mutableEvents.value = ReorderFavoritesEvent.SaveError(rollbackException)
                }
            }
        }
    }

}

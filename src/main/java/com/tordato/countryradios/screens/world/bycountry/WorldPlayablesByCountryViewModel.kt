/*
 * Loads genres from the repository on an IO coroutine when the view model is created and maps each
 * one to a simple item. It publishes Loading, then either Success with that list or Error, through
 * a read-only LiveData. Factory lets the view model provider build it with a given repository.
 */
package com.tordato.countryradios.screens.world.bycountry

import app.mapping.toSimpleItem
import uistate.UiState
import app.lifecycle.asLiveData
import app.media.ContentRepository
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WorldPlayablesByCountryViewModel(private val repository: ContentRepository) : ViewModel() {

    private val mutableState = MutableLiveData<UiState>()
    val state = mutableState.asLiveData()

    init {
        loadPlayables()
    }

    /**
     * postValue is used because this runs off the main thread. After the scope is cancelled,
     * isActive is false, so a late result or the cancellation exception caught here is not posted.
     */
    private fun loadPlayables() = viewModelScope.launch(Dispatchers.IO) {
        mutableState.postValue(UiState.Loading)
        try {
            val list = repository.getGenres().map { it.toSimpleItem() }

            if (isActive) {
                mutableState.postValue(UiState.Success(list))
            }
        } catch (e: Throwable) {
            if (isActive) {
                mutableState.postValue(UiState.Error(e))
            }
        }
    }

    class Factory(private val repository: ContentRepository) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return WorldPlayablesByCountryViewModel(repository) as T
        }
    }

}

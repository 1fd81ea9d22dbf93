/*
 * Checks once, on creation, whether the repository has favorites and exposes the answer as
 * read-only LiveData. The nested factory passes in the repository, which the ViewModel needs at
 * construction.
 */
package com.tordato.countryradios.screens.locals

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.lifecycle.asLiveData
import app.media.ContentRepository

class LocalsViewModel(private val repository: ContentRepository) : ViewModel() {
    /**
     * Created without a value, so observers receive nothing until loadSetting posts the result.
     */
    private val mutableState: MutableLiveData<Boolean> = MutableLiveData()
    val state: LiveData<Boolean> = mutableState.asLiveData()

    init {
        loadSetting()
    }

    private fun loadSetting() {
        viewModelScope.launch(Dispatchers.IO) {
            // Uses postValue rather than setValue because this runs on an IO thread.
            mutableState.postValue(repository.hasFavorites())
        }
    }

    class LocalsViewModelFactory(private val repository: ContentRepository) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return LocalsViewModel(repository) as T
        }
    }
}

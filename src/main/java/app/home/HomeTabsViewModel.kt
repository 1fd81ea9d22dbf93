/*
 * Loads home tabs and publishes them through LiveData as Loading, then Success or Error UiState.
 * Creating the view model starts a non-forced load. loadTabs does the remote-config read and the
 * repository refresh on the IO dispatcher. It can drop the FAVORITES and RECENTS tabs, then posts
 * the result back on the view model's dispatcher.
 */
package app.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.lifecycle.asLiveData as asImmutable
import hometab.HomeTab
import uistate.UiState
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeTabsViewModel(private val filterFixedTabs: Boolean, private val repository: HomeTabsRepository) : ViewModel() {


    private val mutableState = MutableLiveData<UiState>()
    val state: LiveData<UiState> = mutableState.asImmutable()
    private fun readTopStationsType(): HomeTabsRepository.TopStationsType? {
        val configValue = FirebaseRemoteConfig.getInstance().getValue("TOP_STATIONS_TYPE")
        // Default or static values give null, so the repository receives no type.
        if (configValue.source != com.google.firebase.remoteconfig.FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            return null
        }

        // A construction failure is logged and becomes null rather than failing the whole load.
        return runCatching { HomeTabsRepository.TopStationsType(configValue.asString()) }
            .logOnFailure { "Failure parsing raw type => $configValue" }.getOrNull()
    }

    init {
        loadTabs(false)
    }

    /**
     * Each call launches a separate coroutine and none cancels earlier ones, so overlapping loads
     * set state in whatever order they finish.
     */
    fun loadTabs(overrideExisting: Boolean) = viewModelScope.launch {
        mutableState.value = UiState.Loading
        runCatching {
            val tabs = withContext(Dispatchers.IO) {
                // Read top stations type from remote config
                val topStationsType = readTopStationsType()

                // Get tabs
                val fetchedTabs = repository.refresh(topStationsType, force = overrideExisting).tabs

                // Filter fixed tabs if needed
                if (filterFixedTabs) {
                    fetchedTabs.filter { it.key != "FAVORITES" && it.key != "RECENTS" }
                } else {
                    fetchedTabs
                }
            }
            // withContext has returned to the viewModelScope dispatcher, so setting value directly
            // is allowed here.
            mutableState.value = UiState.Success(tabs)
        }.onFailure { error ->
            mutableState.value = UiState.Error(error)
        }
    }

    class HomeTabsViewModelFactory(private val filterFixedTabs: Boolean, private val repository: HomeTabsRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored; every request builds a HomeTabsViewModel from the factory's
            // flag and repository.
            return HomeTabsViewModel(filterFixedTabs, repository) as T
        }
    }
}

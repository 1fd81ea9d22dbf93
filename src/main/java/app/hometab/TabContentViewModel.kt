/*
 * Loads the item list for one home tab and exposes it as Loading, Success or Error through
 * read-only LiveData. refresh records the stored server timestamp, then builds the list on the IO
 * dispatcher and publishes the result. pollUpdates compares that recorded timestamp with the
 * current stored one and reloads only when the stored value has grown. The two top tab types fall
 * back to locally stored radios when the tab itself gives no items. Factory passes the constructor
 * arguments through.
 */
package app.hometab

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.application.BaseApplication
import app.events.BrowsableItem
import app.events.SettingsExtensions
import app.library.selection.FavoritesUseCase
import app.lifecycle.asLiveData as asReadOnly
import logging.Logger
import app.media.MediaRepository
import uistate.UiState
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.CountryRadiosApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel responsible for loading and managing content for a specific tab in the hometab.
 * Uses MediaRepository for data access and HomeTabsRepository for tab configuration.
 */
class TabContentViewModel(
    private val tabType: String,
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: MediaRepository,
    private val favoritesUseCase: FavoritesUseCase
) : ViewModel() {

    /**
     * Each write happens in a viewModelScope coroutine after any withContext block has returned,
     * so observers get updates on the main thread.
     */
    private val _uiState = MutableLiveData<UiState>()
    val state: LiveData<UiState> = _uiState.asReadOnly()

    /**
     * Zero means no timestamp is known yet, and pollUpdates then does nothing.
     */
    private var lastSyncTime = 0L

    init {
        // Initial data load
        refresh()
    }

    /**
     * toggleSelected reports the new state, so the ad config is refreshed only when the item
     * becomes a favorite, not when it is removed.
     */
    fun toggleFavorite(item: BrowsableItem): Job = viewModelScope.launch {
        val isFavorite = favoritesUseCase.toggleSelected(item)
        if (isFavorite) {
            CountryRadiosApplication.getInstance().adConfig.refresh()
        }
    }

    // Reads the stored server timestamp, defaulting to 0
    private suspend fun loadTabContent(): Long = withContext(Dispatchers.IO) {
        // A missing setting reads as 0, which pollUpdates treats the same as a refresh that never
        // ran.
        SettingsExtensions.getLongSetting(
            BaseApplication.getActiveInstance().database,
            "setting_key.server_timestamp",
            0L
        )
    }

    private suspend fun loadTabItems(): List<Any> = coroutineScope {
        // A tab type that is not found gives an empty list rather than an error, so the UI shows
        // Success with no items.
        val tab = homeTabsRepository.findTabByType(tabType)
        if (tab == null) {
            Logger.log("Tab not found: $tabType")
            return@coroutineScope emptyList()
        }

        // Limit to first 1000 items
        val limitedItems = tab.items.take(1000)
        if (limitedItems.isEmpty()) return@coroutineScope emptyList()

        // Batch load radios by id
        val stationIds = limitedItems
            .filterIsInstance<com.garlano.ituner.repositories.hometabs.HomeTabItem.RadioData>()
            .map { it.radioId }

        ensureActive()
        // All radio ids are fetched in one call, and the result is indexed by id below.
        val staticRadios = contentRepository.getRadiosByIds(stationIds)

        // Map items preserving order
        val result = mutableListOf<Any>()

        for (item in limitedItems) {
            when (item) {
                is com.garlano.ituner.repositories.hometabs.HomeTabItem.RadioData -> {
                    // A radio id that the repository did not return is skipped, so the result can
                    // be shorter than the tab.
                    staticRadios[item.radioId]?.let { radio ->
                        result.add(radio)
                    }
                }
                is com.garlano.ituner.repositories.hometabs.HomeTabItem.PodcastData -> {
                    // Convert the podcast preview to a Podcast
                    val podcast = Podcast(
                        item.podcast.podcastId,
                        item.podcast.name,
                        null,
                        item.podcast.artistName,
                        item.podcast.artworkUrl
                    )
                    result.add(podcast)
                }
            }
            // Check for cancellation periodically for large lists
            if (result.size % 50 == 0) {
                // This runs whenever the result size is a multiple of 50, for example after the
                // 50th and 100th items are added.
                ensureActive()
            }
        }

        ensureActive()
        result
    }

    fun refresh(): Job = viewModelScope.launch {
        _uiState.value = UiState.Loading
        try {
            // The timestamp is read before the items, so a server change made while items load
            // still looks newer on the next poll.
            lastSyncTime = loadTabContent()
            val items = loadTabList(tabType)
            _uiState.value = UiState.Success(items)
        } catch (e: Throwable) {
            _uiState.value = UiState.Error(e)
        }
    }

    private suspend fun loadTabList(tab: String): List<Any> = withContext(Dispatchers.IO) {
        // Only these two tab types get the cached-radio fallback, and all others return what the
        // tab holds.
        when (tab) {
            "COUNTRY_TOP", "REGIONAL_APP_COUNTRY_TOP" -> loadTopContent()
            else -> loadTabItems()
        }
    }

    // Falls back to cached radios when the tab yields no items
    private suspend fun loadTopContent(): List<Any> = coroutineScope {
        val serverItems = loadTabItems()
        ensureActive()
        if (serverItems.isNotEmpty()) {
            serverItems
        } else {
            // This path is used only when the tab is missing or maps to no items. It returns up to
            // 1000 stored radios.
            getCachedContent()
        }
    }

    private fun getCachedContent(): List<Any> {
        return contentRepository.getRadios(1000).toList()
    }

    fun showLoading() {
        _uiState.value = UiState.Loading
    }

    fun pollUpdates(): Job = viewModelScope.launch {
        if (lastSyncTime == 0L) return@launch
        // This keeps a poll from starting a second load while one is already running.
        if (_uiState.value is UiState.Loading) return@launch

        val previousSyncTime = lastSyncTime
        val newTimestamp = loadTabContent()

        // For example, a recorded 100 and a stored 120 trigger a refresh, while a stored 100
        // leaves the state untouched.
        if (newTimestamp > previousSyncTime) {
            refresh()
        }
    }

    class Factory(
        private val tabType: String,
        private val homeTabsRepository: HomeTabsRepository,
        private val contentRepository: MediaRepository,
        private val favoritesUseCase: FavoritesUseCase
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is not checked, so every request returns a TabContentViewModel.
            return TabContentViewModel(tabType, homeTabsRepository, contentRepository, favoritesUseCase) as T
        }
    }
}

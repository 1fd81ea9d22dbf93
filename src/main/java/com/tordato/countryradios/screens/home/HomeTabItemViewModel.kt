package com.tordato.countryradios.screens.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.application.BaseApplication
import app.events.BrowsableItem
import app.hometab.TabContentViewModel
import app.library.selection.FavoritesUseCase
import location.LocationProvider
import app.media.ContentRepository
import app.media.MediaRepository
import app.media.PodcastCache
import app.media.UserContent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import uistate.UiState

class HomeTabItemViewModel(
    private val tabType: String,
) : ViewModel() {

    companion object {
        @Deprecated("Deprecated")
        val ALL_TYPES = intArrayOf(0, 1)
    }

    /**
     * The tab's load is the one TabContentViewModel does; loading starts when it is created, so
     * the first observer may already see Loading or a result.
     */
    private val content = TabContentViewModel(
        tabType,
        BaseApplication.getActiveInstance().homeTabsRepository,
        MediaRepository(ContentRepository(LocationProvider), UserContent()),
        FavoritesUseCase(UserContent(), PodcastCache, BaseApplication.getActiveInstance().analyticsManager)
    )

    val items: LiveData<UiState> = content.state

    fun loadItems(): Job {
        FirebaseCrashlytics.getInstance().log("HomeTabItemFragment: loading items for $tabType")
        return content.refresh()
    }

    fun toggleFavorite(item: BrowsableItem): Job = content.toggleFavorite(item)

    fun pollUpdates(): Job = content.pollUpdates()

    /**
     * Cancelling stops any load in flight so no result is posted after the ViewModel is cleared.
     */
    override fun onCleared() {
        content.viewModelScope.cancel()
    }

    class Factory(
        private val tabType: String,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The unchecked cast is only correct when this factory is asked for
            // HomeTabItemViewModel.
            return HomeTabItemViewModel(tabType) as T
        }
    }
}

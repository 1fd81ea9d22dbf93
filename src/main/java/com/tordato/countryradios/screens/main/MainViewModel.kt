/*
 * Backs the main screen by turning deeplinks into radio or podcast lookups and relaying UI actions
 * to observers. Lookups run in viewModelScope on Dispatchers.IO and post their results to event
 * holders exposed as LiveData. Radio results go out on podcastInfoLiveData, podcast results on
 * stationInfoLiveData, and every MainAction on actionsLiveData.
 */
package com.tordato.countryradios.screens.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.application.BaseApplication
import deeplink.PodcastDeeplinkInfo
import deeplink.RadioDeeplinkInfo
import app.events.MediaEntity
import app.events.RadioItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.lifecycle.asLiveData
import livedata.EventLiveData
import app.media.PodcastCache
import app.media.UserContent
import app.navigation.Screen
import app.library.selection.FavoritesUseCase
import tips.TipState.TipStatusWithData

class MainViewModel : ViewModel() {

    /**
     * The four kinds of one-off UI action carried on actionsLiveData.
     */
    sealed interface MainAction {
        data object ClickedSearchBar : MainAction
        data class DeeplinkSelectHomeTab(val tabKey: String?) : MainAction
        data class TooltipHighlightHomeTab(val message: String, val type: TipStatusWithData, val preferenceName: String) : MainAction
        data class ClickedItem(val item : MediaEntity, val statisticsOpenSource: String?) : MainAction
    }

    /**
     * Built on first use; every read in this class happens inside a Dispatchers.IO coroutine, so
     * UserContent is constructed off the main thread, and Kotlin's default lazy builds only one
     * instance under concurrent first reads.
     */
    private val dataSourceLazy: Lazy<UserContent> = lazy { UserContent() }

    private val dataSource: UserContent get() = dataSourceLazy.value

    private var actionsEvent: EventLiveData<MainAction> = EventLiveData()
    private var podcastInfoEvent: EventLiveData<Pair<String?, RadioDeeplinkInfo>> = EventLiveData()
    private var stationInfoEvent: EventLiveData<PodcastDeeplinkInfo> = EventLiveData()

    val actionsLiveData: LiveData<MainAction> = actionsEvent.asLiveData()
    val podcastInfoLiveData: LiveData<Pair<String?, RadioDeeplinkInfo>> = podcastInfoEvent.asLiveData()
    val stationInfoLiveData: LiveData<PodcastDeeplinkInfo> = stationInfoEvent.asLiveData()

    /**
     * Builds a new FavoritesUseCase per call and calls setSelected(radio, true) only when the link
     * carries a radio; the returned Job lets the caller wait for the write or cancel it.
     */
    fun loadStationInfo(info: RadioDeeplinkInfo) : Job {
        return viewModelScope.launch(Dispatchers.IO) {
            val favoritesUseCase = FavoritesUseCase(
                dataSource,
                PodcastCache,
                BaseApplication.getInstance().analyticsManager
            )

            info.radio?.let {
                favoritesUseCase.setSelected(it, true)
            }
        }
    }

    /**
     * Assigns rather than posts, so both results are null as soon as this returns.
     */
    fun clearInfoEvents() {
        podcastInfoEvent.value = null
        stationInfoEvent.value = null
    }

    /**
     * Posts, so it may be called off the main thread; a null tabKey is the same value
     * clearHomeTabLink leaves behind.
     */
    fun selectHomeTab(tabKey : String?) {
        actionsEvent.postValue(MainAction.DeeplinkSelectHomeTab(tabKey))
    }

    /**
     * Once the home tabs have read a home tab link, replaces it with one that names no tab, which
     * every observer ignores, so the link is read once; main thread only.
     */
    fun clearHomeTabLink() {
        // Replaces only a home-tab link; a held tooltip, click or search-bar action is left
        // untouched.
        if (actionsEvent.value is MainAction.DeeplinkSelectHomeTab) actionsEvent.value = MainAction.DeeplinkSelectHomeTab(null)
    }

    fun loadPodcastInfo(info: PodcastDeeplinkInfo): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            val favoritesUseCase = FavoritesUseCase(
                dataSource,
                PodcastCache,
                BaseApplication.getInstance().analyticsManager
            )

            info.podcast?.let {
                favoritesUseCase.setSelected(it, true)
            }
        }
    }

    fun loadPodcastById(deeplinkPodcastId: Long): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            // Tries the cache first and calls fetchPodcast only on a miss. A result is posted even
            // if both give null: id 42 found nowhere posts PodcastDeeplinkInfo(42, false, null).
            var podcast = PodcastCache.findPodcast(deeplinkPodcastId)
            if (podcast == null) {
                podcast = PodcastCache.fetchPodcast(deeplinkPodcastId)
            }
            val isFavorite = podcast?.let { dataSource.isSelected(it) } ?: false
            stationInfoEvent.postValue(PodcastDeeplinkInfo(deeplinkPodcastId, isFavorite, podcast))
        }
    }

    fun handleDeeplink(action: Screen.PlayRadio, statisticsOpenSource: String?) {
        val deeplinkRadioId = action.eitherRadioID
        val deeplinkWebsiteSlug = action.eitherWebsiteSlug
        // With neither an id nor a slug there is nothing to look up, and nothing is posted.
        if (deeplinkRadioId != null || deeplinkWebsiteSlug != null) {
            viewModelScope.launch(Dispatchers.IO) {
                val database = BaseApplication.getInstance().database
                // The numeric id wins when both are present; the slug is tried only when the id is
                // null.
                val radioDeeplinkInfo = (if (deeplinkRadioId != null) {
                    RadioItem.findRadioById(database, deeplinkRadioId)
                } else if (deeplinkWebsiteSlug != null) {
                    RadioItem.findBySlug(database, deeplinkWebsiteSlug)
                } else {
                    null
                })?.let {
                    // Reached only for a found radio; a failed lookup returns early and, unlike
                    // loadPodcastById, posts nothing.
                    val isFavorite = dataSource.isSelected(it)
                    RadioDeeplinkInfo(it.id, it.title, isFavorite, it)
                } ?: return@launch

                podcastInfoEvent.postValue(statisticsOpenSource to radioDeeplinkInfo)
            }
        }
    }

    /**
     * All actions share actionsEvent, so the value it holds is whichever action was posted last.
     */
    fun showTooltip(message: String, type: TipStatusWithData, preferenceName: String) {
        actionsEvent.postValue(MainAction.TooltipHighlightHomeTab(message, type, preferenceName))
    }

    fun onItemClicked(item: MediaEntity, statisticsOpenSource: String?) {
        actionsEvent.postValue(MainAction.ClickedItem(item, statisticsOpenSource))
    }

    fun onSearchBarClicked() {
        actionsEvent.postValue(MainAction.ClickedSearchBar)
    }
}

/*
 * Runs searches for a search screen and publishes their state and the screen's events as LiveData.
 * search posts Loading, then on an IO coroutine records the query, fetches results for the stored
 * country code, resolves stations and podcasts in parallel and posts Success or Error into
 * results. A Success for the same query that is recent enough is reused instead. openItem reads
 * that Success through saveItemClick and uses the uuid that search stored in
 * pendingResultsClickUuid, so at most one click is reported for each search.
 */
package com.tordato.countryradios.screens.search

import livedata.SingleLiveEvent
import app.preference.dialog.UserPrefs
import uistate.UiState
import app.media3.MediaId
import app.media.ContentRepository
import com.tordato.countryradios.repositories.search.SearchRepository
import app.media2.MediaType.MediaKind as SearchType
import app.events.BrowsableItem
import app.events.RadioItem
import app.lifecycle.asLiveData as toLiveData
import app.library.selection.FavoritesUseCase
import app.pageactions.PostAction as FavoriteRequest
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.CountryRadiosApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import favorites.FavoritesRepository
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import logging.Logger

internal class SearchViewModel(
    private val repository: SearchRepository,
    private val contentRepository: ContentRepository,
    private val favoritesUseCase: FavoritesUseCase,
    private val favoritesRepository: FavoritesRepository,
) : ViewModel() {

    /**
     * Payload of UiState.Success; timestamp is epoch millis taken after resolution and drives
     * search's reuse check, and a null or blank searchUuid means no click is tracked.
     */
    data class SearchResultResolved(
        val query: String,
        val timestamp: Long,
        val searchUuid: String?,
        val stations: List<RadioItem>,
        val podcasts: List<Podcast>,
    )

    /**
     * Points at the latest search only; replaced on each new search and cancelled in onCleared.
     */
    private var searchJob: Job? = null
    private val results = MutableLiveData<UiState>()
    /**
     * Set after each successful search and consumed by the first tracked click; getAndSet(null)
     * reads and clears in one atomic step, so concurrent openItem coroutines report at most one
     * click.
     */
    private val pendingResultsClickUuid = AtomicReference<String?>(null)
    private val favoritesUpdates = MutableLiveData<FavoriteRequest>()

    private val uiEventsSource = SingleLiveEvent<UiEvent>()
    private val itemEventsSource = SingleLiveEvent<ItemEvent>()

    private val searchResults: LiveData<UiState> = results.toLiveData()
    private val favoritesRequests: LiveData<FavoriteRequest> = favoritesUpdates.toLiveData()
    private val uiEvents: LiveData<UiEvent> = uiEventsSource.toLiveData()
    private val itemEvents: LiveData<ItemEvent> = itemEventsSource.toLiveData()

    fun getSearchResults(): LiveData<UiState> = searchResults
    fun getFavoritesUpdates(): LiveData<FavoriteRequest> = favoritesRequests
    fun getUiEvents(): LiveData<UiEvent> = uiEvents
    fun getItemEvents(): LiveData<ItemEvent> = itemEvents

    override fun onCleared() {
        searchJob?.cancel()
        searchJob = null
    }

    /**
     * Looks up the RadioItems for the object ids of the returned navigation items.
     */
    private fun prepareStations(stations: List<NavigationEntityItem>): List<RadioItem> {
        return contentRepository.getRadiosByIdsSorted(stations.map { it.getObjectId() })
    }

    /**
     * Entries that are not Podcast instances are dropped.
     */
    private fun preparePodcasts(podcasts: List<NavigationEntityItem>): List<Podcast> {
        return podcasts.filterIsInstance<Podcast>()
    }

    fun dismiss() {
        uiEventsSource.postValue(UiEvent.Dismiss)
    }

    fun setFavorite(isFavorite: Boolean, mediaId: MediaId?) {
        favoritesUpdates.postValue(FavoriteRequest(isFavorite, mediaId))
    }

    // Reports a click only once per search, with a 1-based position.
    private fun saveItemClick(position: Int, item: BrowsableItem) {
        val searchType = when (item) {
            is Podcast -> SearchType.PODCAST
            is RadioItem -> SearchType.RADIO
            else -> return
        }
        val stationId = item.objectId
        // Read from an IO thread; while Loading or Error is current this yields null and nothing
        // is tracked.
        val currentResults = results.value as? UiState.Success
        val uuid = (currentResults?.data as SearchResultResolved?)?.searchUuid
        if (uuid.isNullOrBlank()) return

        // Example: after a search with uuid U, the first click gets U back and is tracked, and a
        // second click gets null, which differs from U, so it is skipped.
        if (pendingResultsClickUuid.getAndSet(null) != uuid) return

        // A 0-based adapter position 0 is reported as 1.
        repository.trackResultClick(uuid, position + 1, searchType, stationId)
    }

    fun search(searchText: String, fromHistory: Boolean) {
        val existentResults = results.value
        if (existentResults is UiState.Success) {
            val resolved = existentResults.data as SearchResultResolved
            // toMinutes truncates, so 30 min 59 s counts as 30 and is still reused, while 31
            // minutes triggers a new search.
            val diffInMinutes =
                TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - resolved.timestamp)
            // Results for the same query younger than 30 minutes are reused
            if (resolved.query == searchText && diffInMinutes <= 30) {
                Logger.debug("Skip search request (results are already in memory)")
                return
            }
        }
        // Cancelling the previous job, together with the isActive checks below, keeps a stale
        // search from posting over the new one.
        searchJob?.cancel()
        results.postValue(UiState.Loading)
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // Queries re-run from history are not recorded a second time.
                if (!fromHistory) {
                    favoritesRepository.recordQuery(searchText)
                }
                val countryCode = UserPrefs.countryCode
                val searchResponse = repository.search(searchText, countryCode)
                if (searchResponse == null) {
                    if (isActive) {
                        results.postValue(
                            UiState.Error(RuntimeException("Search results for \"$searchText\" came back null"))
                        )
                    }
                    return@launch
                }
                // coroutineScope waits for both async tasks, and if one throws, it cancels the
                // other and rethrows into the catch below.
                val resolved = coroutineScope {
                    val prepareStationsJob = async { prepareStations(searchResponse.stations) }
                    val preparePodcastsJob = async { preparePodcasts(searchResponse.podcasts) }
                    SearchResultResolved(
                        searchText,
                        System.currentTimeMillis(),
                        searchResponse.searchUuid,
                        prepareStationsJob.await(),
                        preparePodcastsJob.await(),
                    )
                }

                if (isActive) {
                    // Stored before posting Success, so a click on the new results finds the uuid.
                    pendingResultsClickUuid.set(resolved.searchUuid)
                    results.postValue(UiState.Success(resolved))
                }
            } catch (t: Exception) {
                if (isActive) {
                    results.postValue(UiState.Error(t))
                }
            }
        }
    }

    fun toggleFavorite(
        item: BrowsableItem,
    ) {
        val isRemoved = favoritesUseCase.toggleSelected(item)
        // adConfig is released only when toggleSelected returns true.
        if (isRemoved) {
            CountryRadiosApplication.getInstance().adConfig.release()
        }
    }

    fun openItem(position: Int, item: BrowsableItem) {
        // Tracking runs in GlobalScope, so clearing the ViewModel does not cancel it, and its
        // failures go to Crashlytics instead of being thrown.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                saveItemClick(position, item)
            } catch (t: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(t)
            }
        }
        // The open event is posted at once and does not wait for click tracking.
        itemEventsSource.postValue(ItemEvent.Open(item))
    }

    fun setCurrentFocus(position: Int) {
        itemEventsSource.postValue(ItemEvent.Position(position))
    }

    fun clearSearch() {
        uiEventsSource.postValue(UiEvent.ClearSearch)
    }

}

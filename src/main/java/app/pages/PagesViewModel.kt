/*
 * Loads three independent lists off the main thread (favourite radios, recent selections and
 * home-tab radio lists) and publishes each through its own UiState stream. Every load cancels its
 * previous job, posts Loading and then posts Success or Error unless it was cancelled first. Page
 * reset or clear requests and post actions are only relayed through their own streams. The loaders
 * and the FavoritesUseCase client are built lazily on first use.
 */
package app.pages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.application.BaseApplication
import app.events.BrowsableItem
import uistate.UiState
import app.library.selection.FavoritesUseCase
import app.lifecycle.asLiveData as asReadOnly
import location.LocationProvider
import app.media.ContentRepository
import app.media.PodcastCache
import app.media.UserContent
import app.media3.MediaId
import app.media2.UserSelectionRepository
import app.pageactions.PageAction
import app.pageactions.PostAction
import hometabs.content.HomeTabsLoader
import hometabs.content.TabContentLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PagesViewModel : ViewModel() {

    val repository: UserContent by lazy { UserContent() }
    /**
     * Each loader builds its own ContentRepository on first access.
     */
    val cacheStore: HomeTabsLoader by lazy {
        HomeTabsLoader(
            BaseApplication.instance.homeTabsRepository,
            ContentRepository(LocationProvider)
        )
    }
    val remoteStore: TabContentLoader by lazy {
        TabContentLoader(
            BaseApplication.instance.homeTabsRepository,
            ContentRepository(LocationProvider)
        )
    }
    /**
     * Shares the same UserContent instance as repository.
     */
    val client: FavoritesUseCase by lazy {
        FavoritesUseCase(
            repository,
            PodcastCache,
            BaseApplication.instance.analyticsManager
        )
    }

    /**
     * Private mutable holders; observers only get the read-only views below.
     */
    private val refreshState = MutableLiveData<UiState>()
    private val cacheState = MutableLiveData<UiState>()
    private val remoteState = MutableLiveData<UiState>()
    private val actionState = MutableLiveData<PostAction>()
    private val clearState = MutableLiveData<PageAction>()
    val refreshStateLiveData: LiveData<UiState> = refreshState.asReadOnly()
    val cacheStateLiveData: LiveData<UiState> = cacheState.asReadOnly()
    val remoteStateLiveData: LiveData<UiState> = remoteState.asReadOnly()
    val actionStateLiveData: LiveData<PostAction> = actionState.asReadOnly()
    val clearStateLiveData: LiveData<PageAction> = clearState.asReadOnly()

    /**
     * Kept so that a repeat call cancels the earlier load of the same kind.
     */
    private var refreshJob: Job? = null
    private var reloadJob: Job? = null
    private var loadPagesJob: Job? = null

    /**
     * Starts all three loads at once, so their results may arrive in any order.
     */
    fun refreshEverything() {
        refreshAll()
        reloadFromRepository()
        loadPages()
    }

    fun refreshAll() {
        refreshJob?.cancel()
        // postValue lets this run off the main thread; Loading is posted before the new job
        // starts.
        refreshState.postValue(UiState.Loading)
        refreshJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // distinct() drops repeated items, so an item saved twice shows once.
                val favorites = repository.getFavoriteRadios().map { it.item }.distinct()
                // A cancelled job catches its CancellationException below; the isActive check
                // keeps it from overwriting a newer job's state.
                if (isActive) refreshState.postValue(UiState.Success(favorites))
            } catch (ex: Exception) {
                if (isActive) refreshState.postValue(UiState.Error(ex))
            }
        }
    }

    fun reloadFromRepository() {
        reloadJob?.cancel()
        cacheState.postValue(UiState.Loading)
        reloadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // Recent selections are read from the same database that repository holds.
                val favorites = UserSelectionRepository.getRecent(repository.database).map { it.item }.distinct()
                if (isActive) cacheState.postValue(UiState.Success(favorites))
            } catch (ex: Exception) {
                if (isActive) cacheState.postValue(UiState.Error(ex))
            }
        }
    }

    fun loadPages() {
        loadPagesJob?.cancel()
        remoteState.postValue(UiState.Loading)
        loadPagesJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // The same limit of 25 goes to the cached and the remote load.
                val localData = cacheStore.loadRadioLists(25)
                ensureActive()
                // Only a null or empty cached result falls through to the remote loader.
                if (!localData.isNullOrEmpty()) {
                    remoteState.postValue(UiState.Success(localData))
                    return@launch
                }

                // Nothing cached: fall back to the remote loader
                val remoteData = remoteStore.loadRegionalTopEntry(25)
                ensureActive()
                remoteState.postValue(UiState.Success(remoteData))
            } catch (ex: Exception) {
                // Rethrows if the job was cancelled, so a cancelled load posts no Error.
                ensureActive()
                remoteState.postValue(UiState.Error(ex))
            }
        }
    }

    /**
     * Reset and Clear share one stream, and postValue keeps only the latest value not yet
     * delivered, so two quick posts may reach observers as one.
     */
    fun requestReset() {
        clearState.postValue(PageAction.Reset)
    }

    fun requestClear() {
        clearState.postValue(PageAction.Clear)
    }

    /**
     * The lookup runs on IO, and the checks before and after abandon it if the caller is
     * cancelled.
     */
    suspend fun isCached(item: BrowsableItem): Boolean = withContext(Dispatchers.IO) {
        ensureActive()
        val result = client.isSelected(item)
        ensureActive()
        result
    }

    /**
     * Wraps the flag and the optional media id into one PostAction for observers.
     */
    fun postAction(flag: Boolean, mediaId: MediaId?) {
        actionState.postValue(PostAction(flag, mediaId))
    }
}

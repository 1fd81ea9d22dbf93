/*
 * Backs the recents tab. On creation and on each refresh it publishes Loading, then either a
 * Success holding the recent items read on the IO thread, or an Error carrying the exception.
 * Toggling a favorite runs on the IO thread and does not publish a new state by itself.
 */
package app.home.recent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.application.BaseApplication
import app.events.BrowsableItem
import app.library.selection.FavoritesUseCase
import app.media.PodcastCache
import app.media.UserContent
import app.media2.UserSelectionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uistate.UiState

/** The recents tab: loads the recently played items and toggles an item's favorite mark. */
class RecentViewModel : ViewModel() {

    private val repository = UserContent()
    /**
     * Lazy, so the application instance and its analytics manager are read only on the first
     * select.
     */
    private val favoritesUseCase by lazy {
        FavoritesUseCase(repository, PodcastCache, BaseApplication.getActiveInstance().analyticsManager)
    }

    private val state = MutableLiveData<UiState>()
    val uiState: LiveData<UiState> = state

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            state.value = UiState.Loading
            state.value = try {
                // Only the read moves to IO. The state assignments run on viewModelScope's main
                // dispatcher, which LiveData's value setter needs.
                UiState.Success(withContext(Dispatchers.IO) { UserSelectionRepository.getRecent(repository.database).map { it.item } })
            } catch (e: Exception) {
                UiState.Error(e)
            }
        }
    }

    fun select(item: BrowsableItem) {
        viewModelScope.launch(Dispatchers.IO) { favoritesUseCase.toggleSelected(item) }
    }
}

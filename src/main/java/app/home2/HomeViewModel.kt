/*
 * Backs the favorites tab. Each refresh publishes Loading, then either the favorite radios loaded
 * on the IO thread or an Error with the exception. Toggling a favorite runs on IO and does not
 * refresh the list by itself.
 */
package app.home2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.application.BaseApplication
import app.events.BrowsableItem
import app.library.selection.FavoritesUseCase
import app.media.PodcastCache
import app.media.UserContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uistate.UiState

/** The favorites tab: loads the favorite radios and toggles an item's favorite mark. */
class HomeViewModel : ViewModel() {

    private val repository = UserContent()
    private val favoritesUseCase by lazy {
        // Lazy, so the application and its analytics manager are first read on the first
        // selectItem.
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
                // distinct() drops items that are equal by equals, so a radio stored twice as a
                // favorite shows once.
                UiState.Success(withContext(Dispatchers.IO) { repository.getFavoriteRadios().map { it.item }.distinct() })
            } catch (e: Exception) {
                UiState.Error(e)
            }
        }
    }

    fun selectItem(item: BrowsableItem) {
        viewModelScope.launch(Dispatchers.IO) { favoritesUseCase.toggleSelected(item) }
    }
}

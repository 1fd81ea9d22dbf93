/*
 * Passes the same four dependencies to every SearchViewModel it creates. Whatever ViewModel class
 * is requested, create returns a SearchViewModel cast to that class.
 */
package viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.library.selection.FavoritesUseCase
import app.media.ContentRepository
import com.tordato.countryradios.repositories.search.SearchRepository
import com.tordato.countryradios.screens.search.SearchViewModel
import favorites.FavoritesRepository

/** Builds the search screens' shared [SearchViewModel]. */
class SearchViewModelFactory(
    private val repositoryProvider: SearchRepository,
    private val contentRepository: ContentRepository,
    private val favoritesUseCase: FavoritesUseCase,
    private val favoritesRepository: FavoritesRepository,
) : ViewModelProvider.Factory {

    /**
     * The cast to T does not check modelClass, so this factory must only be asked for
     * SearchViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SearchViewModel(repositoryProvider, contentRepository, favoritesUseCase, favoritesRepository) as T
}

/*
 * Loads radios for an optional genre and country into a LiveData of UiState, and forwards favorite
 * toggles to FavoritesUseCase. Unlike the by-genre view model, nothing loads on creation: the
 * screen must call loadFilteredItems. Each call posts Loading, then either Success with the
 * repository's list or Error.
 */
package com.tordato.countryradios.screens.world.filterlist

import uistate.UiState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.lifecycle.asLiveData
import app.events.BrowsableItem
import app.media.ContentRepository
import app.library.selection.FavoritesUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class WorldPlayablesFilterListViewModel(
  private val repository: ContentRepository,
  private val favoritesUseCase: FavoritesUseCase,
) : ViewModel() {
  private val mutableResults: MutableLiveData<UiState> = MutableLiveData()

  public val results: LiveData<UiState> = mutableResults.asLiveData()

  /**
   * The ids are Long? while the navigation arguments hold String?, so the caller must convert them
   * before calling.
   */
  public fun loadFilteredItems(
    genreId: Long?,
    countryId: Long?,
  ): Job = viewModelScope.launch(Dispatchers.Main) {
   mutableResults.value = UiState.Loading
    try {
      val worldFilterListItems = repository.getRadiosInRange(genreId, countryId)

      // Once the scope is cancelled, nothing more is posted, and results keeps its last value.
      if (isActive) {
        mutableResults.value = UiState.Success(worldFilterListItems)
      }
    } catch (error: Throwable) {
      if (isActive) {
        mutableResults.value = UiState.Error(error)
      }
    }
  }

  public fun toggleFavorite(item: BrowsableItem) {
    favoritesUseCase.toggleSelected(item)
  }

  public class Factory(
    private val repository: ContentRepository,
    private val favoritesUseCase: FavoritesUseCase,
  ) : ViewModelProvider.Factory {
    public override fun <T : ViewModel> create(modelClass: Class<T>): T = WorldPlayablesFilterListViewModel(
        repository,
        favoritesUseCase
    ) as T
  }
}

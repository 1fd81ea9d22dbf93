/*
 * Loads the country genre list into a LiveData of UiState as soon as the view model is created,
 * mapping each repository item to a UI model. Each load posts Loading first, then Success or
 * Error, and the Factory lets the view model provider build it with its repository.
 */
package com.tordato.countryradios.screens.world.bygenre

import app.mappers.toUiModel
import uistate.UiState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.lifecycle.asLiveData
import app.media.ContentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class WorldPlayablesByGenreViewModel(
  private val repository: ContentRepository,
) : ViewModel() {
  private val mutableResults: MutableLiveData<UiState> = MutableLiveData<UiState>()

  /**
   * mutableResults is declared above this block, so it is already initialised when loadGenres
   * writes to it.
   */
  init {
    loadGenres()
  }

  public val results: LiveData<UiState> = mutableResults.asLiveData()

  public fun loadGenres(): Job = viewModelScope.launch(Dispatchers.Main) {
    mutableResults.value = UiState.Loading
    try {
      val genreUiModels = repository.getCountryGenres().map { it.toUiModel() }

      // Skips the update if viewModelScope was cancelled during the repository call.
      if (isActive) {
        mutableResults.value = UiState.Success(genreUiModels)
      }
    } catch (error: Throwable) {
      // Cancellation is a Throwable too, so it lands here; the isActive check keeps it from being
      // shown as an Error.
      if (isActive) {
        mutableResults.value = UiState.Error(error)
      }
    }
  }

  public class Factory(
    private val repository: ContentRepository,
  ) : ViewModelProvider.Factory {
    public override fun <T : ViewModel> create(modelClass: Class<T>): T = WorldPlayablesByGenreViewModel(repository) as T
  }
}

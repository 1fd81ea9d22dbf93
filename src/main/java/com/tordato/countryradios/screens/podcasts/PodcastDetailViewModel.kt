/*
 * Loads a podcast's episodes and description on the IO dispatcher and publishes the progress as
 * UiState through LiveData. Creating the model starts loading at once: it posts Loading, then
 * either Success wrapping PodcastDetailData or Error wrapping the thrown value. Factory exists
 * because the constructor needs the podcast. Only one job is kept, and onCleared cancels it.
 */
package com.tordato.countryradios.screens.podcasts

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.lifecycle.asLiveData
import app.media.PodcastCache
import app.podcast.PodcastDetailData
import uistate.UiState
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PodcastDetailViewModel(private val podcast: Podcast) : ViewModel() {

    class Factory(private val podcast: Podcast) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PodcastDetailViewModel(
                podcast
            ) as T
        }
    }

    /**
     * postValue is used because the results are produced on an IO thread.
     */
    private val mutableResult = MutableLiveData<UiState>()
    val result = mutableResult.asLiveData()

    private var job : Job? = null

    init {
        load()
    }

    override fun onCleared() {
        job?.cancel()
        job = null
    }

    private fun buildPodcastContent(podcastId: Long) : PodcastDetailData {
        val items = PodcastCache.getEpisodes(podcastId, true)
        val podcast = PodcastCache.fetchPodcast(podcastId)
        // A podcast that fetchPodcast can't find gives an empty description, while its episodes
        // are still returned.
        val description = podcast?.description ?: ""
        return PodcastDetailData(
            description,
            items)
    }

    private fun load() {
        job?.cancel()
        mutableResult.postValue(UiState.Loading)
        job = viewModelScope.launch(Dispatchers.IO) {
            try {
                val data: UiState.Success = UiState.Success(buildPodcastContent(podcast.id))
                // A job that was cancelled while building, because it was replaced or cleared,
                // posts nothing, so stale results never overwrite newer state.
                if (isActive) {
                    mutableResult.postValue(data)
                }
            } catch (t: Throwable) {
                if (isActive) {
                    mutableResult.postValue(UiState.Error(t))
                }
            }
        }
    }
}

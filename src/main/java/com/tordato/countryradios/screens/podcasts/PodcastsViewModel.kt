/*
 * Exposes the podcast list as a ViewState stream. Construction starts a refresh, which posts
 * Loading, then on the IO dispatcher asks the PodcastCache for the podcasts of the UserPrefs
 * country code and posts Success, or an Error whose type depends on what went wrong. The Factory
 * passes the cache in, because the ViewModel has no default constructor. Only one load job is
 * kept, and both refresh and onCleared cancel it.
 */
package com.tordato.countryradios.screens.podcasts

import android.database.SQLException
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.lifecycle.asLiveData
import app.media.PodcastCache
import app.preference.dialog.UserPrefs
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Loads the podcasts of the user's country for the podcasts tab.
 */
class PodcastsViewModel(private val podcastCache: PodcastCache) : ViewModel() {

    sealed class ViewState {
        object Loading : ViewState()

        data class Success(val podcasts: List<Podcast>) : ViewState()

        data class Error(val errorType: ErrorType) : ViewState()

        enum class ErrorType { DATABASE_CRASH, REQUEST_FAILED, UNKNOWN }
    }

    class Factory(private val podcastCache: PodcastCache) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PodcastsViewModel(podcastCache) as T
    }

    private val mutableState = MutableLiveData<ViewState>()
    val state = mutableState.asLiveData()

    private var job: Job? = null

    init {
        refresh()
    }

    override fun onCleared() {
        job?.cancel()
        job = null
    }

    /** A new refresh supersedes one still running. */
    fun refresh() {
        job?.cancel()
        mutableState.postValue(ViewState.Loading)
        job = viewModelScope.launch(Dispatchers.IO) {
            val state = try {
                val podcasts = podcastCache.getPodcastsByCountry(UserPrefs.getCountryCode(false))
                // A null list from the cache counts as a failed request, while an empty list is
                // still a Success.
                if (podcasts == null) ViewState.Error(ViewState.ErrorType.REQUEST_FAILED) else ViewState.Success(podcasts)
            } catch (e: SQLException) {
                ViewState.Error(ViewState.ErrorType.DATABASE_CRASH)
            } catch (t: Throwable) {
                ViewState.Error(ViewState.ErrorType.UNKNOWN)
            }
            // A cancelled job skips the post, so a superseded or cleared load cannot overwrite the
            // newer state.
            if (isActive) {
                mutableState.postValue(state)
            }
        }
    }
}

/*
 * Builds the navigation action that carries a Podcast from the full search results screen to the
 * podcast detail screen. Callers use the companion factory, which wraps the podcast in a
 * NavDirections data class. The navigation library then reads actionId and arguments from that
 * object, and the arguments getter packs the podcast under the key argPodcast.
 */
package com.tordato.countryradios.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import java.io.Serializable
import navigation.ViewIds

internal abstract class SearchResultsFullFragmentDirections private constructor() {
  data class ActionSearchResultsFullFragmentToPodcastDetailFragment(
    val argPodcast: Podcast
  ) : NavDirections {
    override val actionId: Int = ViewIds.SEARCH_ACTION_ID

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is checked before Serializable, so a type that implements both is stored as a
        // Parcelable; a type with neither throws only when the arguments are read, not when the
        // action is created.
        if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
          result.putParcelable("argPodcast", this.argPodcast as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
          result.putSerializable("argPodcast", this.argPodcast as Serializable)
        } else {
          throw UnsupportedOperationException(Podcast::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    fun toPodcastDetailFragment(argPodcast: Podcast): NavDirections =
        ActionSearchResultsFullFragmentToPodcastDetailFragment(argPodcast)
  }
}

/*
 * Builds the navigation directions that leave the search screen, pairing each action id from
 * ViewIds with a Bundle of arguments. Callers get them from the companion factory functions, which
 * return the general NavDirections type. The Bundle is rebuilt on every read of arguments.
 * Equality and hashing depend only on the argument carried, so two directions with the same
 * podcast, or the same content type, compare equal.
 */
package com.tordato.countryradios.screens.search

import android.os.Bundle
import android.os.Parcelable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import androidx.navigation.NavDirections
import java.io.Serializable
import navigation.ViewIds

abstract class SearchFragmentDirections {
    class PodcastDetailAction(val argPodcast: Podcast) : NavDirections {
        override val actionId: Int = ViewIds.actionSearchToPodcastDetail
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Podcast's type is checked at runtime. Parcelable is tried first, so it wins if
                // Podcast implements both. If it implements neither, reading arguments throws
                // instead of returning a bundle.
                if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
                    result.putParcelable("argPodcast", argPodcast as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                    result.putSerializable("argPodcast", argPodcast as Serializable)
                } else throw UnsupportedOperationException(
                    Podcast::class.java.name + " must implement Parcelable or Serializable or must"
                            + " be an Enum."
                )
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PodcastDetailAction) return false
            if (argPodcast != other.argPodcast) return false
            return true
        }

        override fun hashCode(): Int {
            return argPodcast.hashCode()
        }

        override fun toString(): String {
            return "ActionSearchFragmentToPodcastDetailFragment(argPodcast=$argPodcast)"
        }
    }

    class SearchResultsAction(val contentType: Int) : NavDirections {
        override val actionId: Int = ViewIds.actionToSearchResultsFull
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("contentType", contentType)
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SearchResultsAction) return false
            if (contentType != other.contentType) return false
            return true
        }

        override fun hashCode(): Int {
            // The content type itself serves as the hash, which agrees with equals comparing only
            // contentType.
            return contentType
        }

        override fun toString(): String {
            return "ActionToSearchResultsFullFragment(contentType=$contentType)"
        }
    }

    companion object {
        fun actionToSearchResults(contentType: Int): NavDirections =
            SearchResultsAction(contentType)

        fun actionToPodcastDetail(argPodcast: Podcast): NavDirections =
            PodcastDetailAction(argPodcast)
    }
}

/*
 * Builds NavDirections for navigation actions. The companion factories return either
 * ActionOnlyNavDirections for actions without arguments or one of the two nested classes, which
 * pack their single argument into a Bundle under a fixed key. Each nested class defines equality
 * and hashing on that argument alone, so two directions carrying equal values compare equal.
 */
package navigation

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.garlano.mytuner.dataprovider.db.objects.Podcast

import java.io.Serializable

/**
 * The abstract class with a private constructor is never instantiated; only its companion and
 * nested classes are used.
 */
abstract class NavGraphDirections private constructor() {
  public companion object {
    public fun actionGlobalToPreferences(preferencesRes: Int = StringIds.defaultPreferences): NavDirections =
        ActionGlobalToPreferences(preferencesRes)

    public fun toDefault(): NavDirections = ActionOnlyNavDirections(ViewIds.actionGlobalToHome)

    public fun toPodcastDetail(argPodcast: Podcast): NavDirections =
        ActionToPodcastDetailFragment(argPodcast)

    public fun actionGlobalToLibrary(): NavDirections = ActionOnlyNavDirections(ViewIds.actionGlobalToLibrary)
  }

  class ActionGlobalToPreferences(
    public val preferencesRes: Int = StringIds.defaultPreferences,
  ) : NavDirections {
    public override val actionId: Int = ViewIds.actionGlobalToPreferences

    public override val arguments: Bundle
      get() {
        // A fresh Bundle is built on every read, so callers can modify it without affecting this
        // object.
        val result = Bundle()
        result.putInt("ARG_PREFERENCES_RES", this.preferencesRes)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionGlobalToPreferences) return false
      if (preferencesRes != other.preferencesRes) return false
      return true
    }

    public override fun hashCode(): Int {
      return preferencesRes.hashCode()
    }

    public override fun toString(): String {
      return "ActionGlobalToPreferences(ARGPREFERENCESRES=${preferencesRes})"
    }
  }

  class ActionToPodcastDetailFragment(
    public val argPodcast: Podcast,
  ) : NavDirections {
    public override val actionId: Int = ViewIds.actionToPodcastDetailFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The check runs on the Podcast class at runtime. Parcelable wins if both interfaces are
        // implemented and Serializable is the fallback. A Podcast implementing neither makes
        // reading arguments throw UnsupportedOperationException.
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

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionToPodcastDetailFragment) return false
      // Equality delegates to Podcast.equals, so hashCode below must stay consistent with it.
      if (argPodcast != other.argPodcast) return false
      return true
    }

    public override fun hashCode(): Int {
      return argPodcast.hashCode()
    }

    public override fun toString(): String {
      return "ActionToPodcastDetailFragment(argPodcast=${argPodcast})"
    }
  }
}

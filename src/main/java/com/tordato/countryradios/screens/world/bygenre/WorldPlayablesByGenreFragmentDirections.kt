/*
 * Builds the navigation action from the by-genre screen to the filter list screen, carrying a
 * genre id, a country id and a display name. The companion factory returns an action object whose
 * arguments property packs those three values into a new Bundle under the keys that
 * WorldPlayablesFilterListFragmentArgs.fromBundle reads back.
 */
package com.tordato.countryradios.screens.world.bygenre

import android.os.Bundle
import androidx.navigation.NavDirections
import navigation.ViewIds

internal abstract class WorldPlayablesByGenreFragmentDirections private constructor() {
  internal companion object {
    public fun actionToWorldPlayablesFilterListFragment(
      genreId: String?,
      countryId: String?,
      name: String,
    ): NavDirections = ActionToWorldPlayablesFilterListFragment(genreId, countryId, name)
  }

  public class ActionToWorldPlayablesFilterListFragment(
    public val genreId: String?,
    public val countryId: String?,
    public val name: String,
  ) : NavDirections {
    public override val actionId: Int = ViewIds.action_worldPlayablesByGenreFragment_to_worldPlayablesFilterListFragment

    public override val arguments: Bundle
      get() {
        val bundle = Bundle()
        // Null ids are still written, so the key exists; fromBundle demands every key and throws
        // if any putString here were dropped.
        bundle.putString("argGenreId", genreId)
        bundle.putString("argCountryId", countryId)
        bundle.putString("argName", name)
        return bundle
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionToWorldPlayablesFilterListFragment) return false
      if (this.genreId != other.genreId) return false
      if (this.countryId != other.countryId) return false
      if (this.name != other.name) return false
      return true
    }

    public override fun hashCode(): Int {
      // Null ids hash as 0, e.g. both ids null and name "x" gives 31*(31*0+0)+120 = 120.
      var result = genreId?.hashCode() ?: 0
      result = 31 * result + (countryId?.hashCode() ?: 0)
      result = 31 * result + name.hashCode()
      return result
    }

    public override fun toString(): String =
        "ActionWorldPlayablesByGenreFragmentToWorldPlayablesFilterListFragment(argGenreId=${genreId}, argCountryId=${countryId}, argName=${name})"
  }
}

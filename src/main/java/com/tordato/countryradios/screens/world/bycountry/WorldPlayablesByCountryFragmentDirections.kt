/*
 * Builds the navigation action from the by-country screen to the filter list, carrying a genre id,
 * a country id and a name. The constructor and the action class are private, so actionToFilterList
 * is the only way to get one.
 */
package com.tordato.countryradios.screens.world.bycountry

import android.os.Bundle
import androidx.navigation.NavDirections
import navigation.ViewIds

class WorldPlayablesByCountryFragmentDirections private constructor() {
    private data class ActionWorldPlayablesByCountryFragmentToWorldPlayablesFilterListFragment(
      val argGenreId: String?,
      val argCountryId: String?,
      val argName: String
  ) : NavDirections {
    override val actionId: Int = ViewIds.action_worldPlayablesByCountryFragment_to_worldPlayablesFilterListFragment

    /**
     * A new Bundle is built on each read; a null genre or country id is stored as a null string
     * under its key.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("argGenreId", this.argGenreId)
        result.putString("argCountryId", this.argCountryId)
        result.putString("argName", this.argName)
        return result
      }
  }

  companion object {
    fun actionToFilterList(
      argGenreId: String?,
      argCountryId: String?,
      argName: String
    ): NavDirections =
        ActionWorldPlayablesByCountryFragmentToWorldPlayablesFilterListFragment(argGenreId, argCountryId, argName)
  }
}

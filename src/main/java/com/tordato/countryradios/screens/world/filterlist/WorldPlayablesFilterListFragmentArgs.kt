/*
 * Rebuilds the filter list screen's arguments from a Bundle and gives them value equality.
 * fromBundle reads the three keys written by the by-genre action. Every key must be present, and
 * the two ids may hold null. The name must be non-null; otherwise IllegalArgumentException is
 * thrown.
 */
package com.tordato.countryradios.screens.world.filterlist

import android.os.Bundle

internal class WorldPlayablesFilterListFragmentArgs(
  public val genreId: String?,
  public val countryId: String?,
  public val name: String,
) {
  public companion object {
    public fun fromBundle(bundle: Bundle): WorldPlayablesFilterListFragmentArgs {
      bundle.setClassLoader(WorldPlayablesFilterListFragmentArgs::class.java.classLoader)
      val __genreId : String?
      if (bundle.containsKey("argGenreId")) {
        __genreId = bundle.getString("argGenreId")
      } else {
        throw IllegalArgumentException("Required argument \"argGenreId\" is missing and does not have an android:defaultValue")
      }
      val __countryId : String?
      if (bundle.containsKey("argCountryId")) {
        __countryId = bundle.getString("argCountryId")
      } else {
        throw IllegalArgumentException("Required argument \"argCountryId\" is missing and does not have an android:defaultValue")
      }
      val __name : String?
      if (bundle.containsKey("argName")) {
        __name = bundle.getString("argName")
        // getString yields null both for a stored null and for a non-String value under the key,
        // so either case fails here.
        if (__name == null) {
          throw IllegalArgumentException("Argument \"argName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"argName\" is missing and does not have an android:defaultValue")
      }
      return WorldPlayablesFilterListFragmentArgs(__genreId, __countryId, __name)
    }
  }

  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is WorldPlayablesFilterListFragmentArgs) return false
    if (this.genreId != other.genreId) return false
    if (this.countryId != other.countryId) return false
    if (this.name != other.name) return false
    return true
  }

  public override fun hashCode(): Int {
    // Uses the same hash scheme as the navigation action, e.g. genreId "1", countryId null, name
    // "" gives 31*(31*49+0)+0 = 47089.
    var result = genreId?.hashCode() ?: 0
    result = 31 * result + (countryId?.hashCode() ?: 0)
    result = 31 * result + name.hashCode()
    return result
  }

  public override fun toString(): String =
      "WorldPlayablesFilterListFragmentArgs(argGenreId=${genreId}, argCountryId=${countryId}," +
      " argName=${name})"
}

/*
 * Recent and favorite bookkeeping for user-selectable items; toggleFavoriteSync returns the item's
 * favorite state after the toggle.
 */
package com.garlano.ituner.media.service2.dependencies.database

import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

interface RecentFavoritesDatabase {
    fun createRecent(userSelectable: UserSelectable)
    fun isFavorite(userSelectable: UserSelectable): Boolean
    fun isRecent(userSelectable: UserSelectable): Boolean
    fun toggleFavoriteSync(userSelectable: UserSelectable): Boolean
}

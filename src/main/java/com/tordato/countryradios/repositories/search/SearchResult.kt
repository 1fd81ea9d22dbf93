/*
 * Immutable holder for station and podcast items plus an optional search id, all empty by default.
 */
package com.tordato.countryradios.repositories.search

import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem

class SearchResult(
    @JvmField val stations: List<NavigationEntityItem> = emptyList(),
    @JvmField val podcasts: List<NavigationEntityItem> = emptyList(),
    @JvmField val searchUuid: String? = null
)

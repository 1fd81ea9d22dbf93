/*
 * Runs a backend search and turns its items into list entries for the search screens, and reports
 * which result was clicked. Both calls use a blocking execute, so they must run off the main
 * thread.
 */
package com.garlano.mytuner.dataprovider.api

import app.dataprovider.entity.DaoSession

import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio

/** Backend calls of the search screens. */
object API {

    class SearchResults(val stations: List<NavigationEntityItem>, val podcasts: List<NavigationEntityItem>, val searchUuid: String? = null)

    /**
     * Searches on the backend. Stations come back as the matching radios of the local database,
     * in the server's order (ids missing locally are skipped); podcasts as sent. A failed request
     * gives empty lists.
     */
    fun search(session: DaoSession, query: String, appCodename: String, countryCode: String, locale: String): SearchResults {
        val body = SearchBody(appCodename, query, countryCode, locale, "", "")
        /**
         * Any failure, from the network to parsing, gives a null response, which means empty lists
         * and a null search uuid.
         */
        val response = runCatching { DataProviderApi.service().search(body).execute().body() }.getOrNull()
        /**
         * Items whose type is neither radio nor podcast are dropped.
         */
        @Suppress("UNCHECKED_CAST")
        val items = (response?.searchResults as List<SearchItem>?).orEmpty()
        val stations = items.filter { it.type == "radio" }.mapNotNull { Radio.get(session, it.itemId) }
        val podcasts = items.filter { it.type == "podcast" }.map { Podcast(it.itemId, it.name, null, it.artistName, it.artworkUrl) }
        return SearchResults(stations, podcasts, response?.searchUuid)
    }

    /** Tells the backend which result of a search was clicked (objectType "radio" or "podcast"). */
    fun searchFeedback(appCodename: String, searchUuid: String, position: Int, objectType: String, objectId: Long) {
        // Unlike search, this call lets its exceptions reach the caller, and the response it gets
        // back is ignored.
        DataProviderApi.service().searchFeedback(SearchFeedbackBody(appCodename, searchUuid, position, objectType, objectId)).execute()
    }
}

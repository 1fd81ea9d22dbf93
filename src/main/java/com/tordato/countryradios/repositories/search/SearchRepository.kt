package com.tordato.countryradios.repositories.search

import app.media2.MediaType.MediaKind

interface SearchRepository {
    /**
     * Suspends while the search runs, so it must be called from a coroutine.
     */
    suspend fun search(query: String, countryCode: String): SearchResult

    /** Reports the result clicked after the search with this id. */
    fun trackResultClick(searchUuid: String, position: Int, type: MediaKind, objectId: Long)
}

package com.tordato.countryradios.repositories.search

interface SearchRepository {
    /**
     * Suspends while the search runs, so it must be called from a coroutine.
     */
    suspend fun search(query: String): SearchResult
}

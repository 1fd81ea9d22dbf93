/*
 * Contract for loading, writing back and clearing favourites, and for keeping search queries.
 */
package favorites

/**
 * The user's favourites, kept in step with storage.
 */
interface FavoritesRepository {
    suspend fun refresh()

    suspend fun sync()

    fun reset()

    suspend fun saveProgress()

    /** Keeps a query the user searched for. */
    fun recordQuery(query: String)
}

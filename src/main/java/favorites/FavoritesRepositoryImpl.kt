/*
 * One process-wide instance holds the favourites in a lock-guarded set that mirrors the stored
 * preference.
 */
package favorites

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Favourites kept as a set of ids in the default preferences: refresh reads them, sync and
 * saveProgress write them back, reset drops the loaded copy.
 */
class FavoritesRepositoryImpl private constructor(private val context: Context) : FavoritesRepository {

    /**
     * Every access locks this set, because the methods may run on different threads.
     */
    private val ids = LinkedHashSet<String>()

    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(context)

    override suspend fun refresh() {
        synchronized(ids) {
            ids.clear()
            ids.addAll(preferences.getStringSet(KEY, emptySet()) ?: emptySet())
        }
    }

    override suspend fun sync() = saveProgress()

    override fun reset() {
        synchronized(ids) { ids.clear() }
    }

    override suspend fun saveProgress() {
        // Copies under the lock so the write happens outside it and later edits to ids cannot
        // change the stored value; after reset this writes an empty set.
        val copy = synchronized(ids) { HashSet(ids) }
        preferences.edit().putStringSet(KEY, copy).apply()
    }

    override fun recordQuery(query: String) {
        // Copied because the set returned by getStringSet must not be modified; adding a query
        // that is already there leaves the set unchanged.
        val queries = LinkedHashSet(preferences.getStringSet(QUERIES_KEY, emptySet()) ?: emptySet())
        queries.add(query)
        preferences.edit().putStringSet(QUERIES_KEY, queries).apply()
    }

    companion object {
        private const val KEY = "favorite_ids"
        private const val QUERIES_KEY = "search_queries"

        @Volatile
        private var instance: FavoritesRepositoryImpl? = null

        fun getInstance(context: Context): FavoritesRepositoryImpl =
            instance ?: synchronized(this) {
                // Keeps the application context, never an activity, so the singleton cannot hold a
                // screen alive.
                instance ?: FavoritesRepositoryImpl(context.applicationContext).also { instance = it }
            }
    }
}

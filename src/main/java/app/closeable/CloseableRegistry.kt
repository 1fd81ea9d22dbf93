/*
 * Keeps AutoCloseables, some under string keys, and closes all of them when close is called.
 * Putting a new value under a used key closes the old one, and anything set after close is closed
 * at once. The volatile flag is checked without the lock, while map and set access is synchronized
 * on it.
 */
package app.closeable

class CloseableRegistry {

    @Volatile
    private var closed = false
    private val lock = CloseLock()

    private val keyedCloseables = mutableMapOf<String, AutoCloseable?>()

    private val closeables: MutableSet<AutoCloseable?> = mutableSetOf()


    fun setCloseable(key: String, closeable: AutoCloseable) {
        if (closed) {
            closeSafely(closeable)
            return
        }

        var previous: AutoCloseable?
        synchronized(lock) {
            previous = keyedCloseables.put(key, closeable)
        }

        closeSafely(previous)
    }

    /**
     * Closes every registered closeable. Closeables set after this call are closed right away.
     */
    fun close() {
        if (closed) return

        closed = true

        synchronized(lock) {
            // Keyed entries are closed but kept in the map, so getCloseable still returns them
            // after close.
            keyedCloseables.values.forEach(::closeSafely)
            closeables.forEach(::closeSafely)

            closeables.clear()
        }
    }

    private fun closeSafely(closeable: AutoCloseable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            throw RuntimeException(e);
        }
    }

    fun getCloseable(key: String): AutoCloseable? = synchronized(lock) { keyedCloseables[key] }

}

/*
 * Serializes the inherited pool's release and acquire on one private lock, so concurrent calls run
 * one at a time.
 */
package app.pool

open class SynchronizedPool(
    maxPoolSize: Int
) : ObjectPool(maxPoolSize) {
    private val lock: Any = Any()

    override fun release(instance: Any): Boolean {
        synchronized(lock) {
            return super.release(instance)
        }
    }
    
    override fun acquire(): Any? {
        synchronized(lock) {
            return super.acquire()
        }
    }
}

package app.pool

/**
 * A fixed-capacity LIFO pool of instances. Identity, not equals(), decides whether an instance is
 * already pooled. This class does no locking.
 */
open class ObjectPool(
    maxPoolSize: Int
) : Pool {
    private val items: Array<Any?>
    private var size: Int = 0

    init {
        require(maxPoolSize > 0) {
            "The max pool size must be > 0"
        }
        items = arrayOfNulls(maxPoolSize)
    }
    
    @Suppress("UNCHECKED_CAST")
    override fun release(instance: Any): Boolean {
        // Releasing an instance that is already pooled is a caller bug and
        // fails fast. When the pool is full the instance is not stored and
        // `false` is returned.
        check(!isInPool(instance)) {
            "Already in the pool!"
        }

        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }

        return false
    }
    
    /**
     * Returns the most recently released instance, or null when empty. Nulling the slot stops the
     * pool from keeping a reference to an object it has handed out.
     */
    override fun acquire(): Any? {
        if (size > 0) {
            val lastIndex = size - 1
            @Suppress("UNCHECKED_CAST")
            val instance = items[lastIndex]
            items[lastIndex] = null
            size--
            return instance
        }

        return null
    }
    
    /**
     * A linear scan over the occupied slots, so each release costs O(size) comparisons.
     */
    private fun isInPool(instance: Any): Boolean {
        for (i in 0 until size) {
            if (items[i] === instance) {
                return true
            }
        }
        
        return false
    }
}

/*
 * Finds an object of a requested class inside an ad object by walking its non-primitive fields
 * with reflection, breadth first, up to the depth given. When a key is given, the field-name path
 * to the hit is cached and tried first on the next call. If that path no longer leads to the type,
 * a full search runs instead. getObjectsOrEmpty collects every match and does not use the cache.
 */
package p.haeg.adapter

import java.lang.reflect.Field
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Finds an object of a given type inside an ad object by walking its fields breadth first, at
 * most md levels deep. The field path found under a key is remembered, so the next ad of the same
 * key is read along that path first.
 */
object AdObjectFactory {
    /**
     * Depth used when md is null: the ad's fields are read, then their fields, then one more
     * level, so ad.a.b.c is the deepest reach.
     */
    private const val DEFAULT_DEPTH = 3
    /**
     * Maps a key to the list of field names leading from the ad to the object last found under
     * that key.
     */
    private val pathCache = ConcurrentHashMap<Any, List<String>>()

    @JvmStatic
    fun clearCache() {
        pathCache.clear()
    }

    /**
     * With no key, nothing is read from or written to the cache.
     */
    @JvmStatic
    fun <T> findObject(type: Class<T>, ad: Any?, md: Int?): T? = findObject(null, type, ad, md)

    @JvmStatic
    fun <T> findObject(key: Any?, type: Class<T>, ad: Any?, md: Int?): T? =
        search(key, type, ad, md, emptyArray())

    /** As [findObject], handing a found object to the callback. */
    @JvmStatic
    fun <T> findObject(key: Any?, type: Class<T>, ad: Any?, md: Int?, callback: (T) -> Unit) {
        findObject(key, type, ad, md)?.let(callback)
    }

    @JvmStatic
    fun <T> findObject(type: Class<T>, ad: Any?, md: Int?, callback: (T) -> Unit) {
        findObject(null, type, ad, md, callback)
    }

    /** As [findObject], also giving the object whose field holds the one found (null for the ad itself). */
    @JvmStatic
    fun <T> create(key: Any, type: Class<T>, ad: Any?, md: Int?): FoundObject<T>? {
        val result = findObject(key, type, ad, md) ?: return null
        val path = pathCache[key]
        // The target is found by following the cached path without its last name; for the path [a,
        // b] it is ad.a, the object whose field b held the result.
        val target = if (ad == null || result === ad || path.isNullOrEmpty()) null else followPath(ad, path.dropLast(1))
        return FoundObject(result, target)
    }

    class FoundObject<T>(val result: T, val target: Any?)

    /** As [findObject], not entering objects of the excluded types. */
    @JvmStatic
    fun <T> findExcluding(key: Any?, type: Class<T>, ad: Any?, excluded: Array<Class<*>>, md: Int?): T? =
        search(key, type, ad, md, excluded)

    /** Every object of the type found in the ad object, nearest first; empty when there is none. */
    @JvmStatic
    fun <T> getObjectsOrEmpty(type: Class<T>, ad: Any?, md: Int?): List<T> {
        val found = ArrayList<T>()
        if (ad == null) return found
        /**
         * Objects are marked before the type check, so one reachable through two fields is counted
         * once, and matches are not searched any further.
         */
        val visited = IdentityHashMap<Any, Boolean>()
        var level = listOf(ad)
        visited[ad] = true
        /**
         * With md 0 no field is read and the list stays empty.
         */
        for (d in 0 until (md ?: DEFAULT_DEPTH)) {
            val next = ArrayList<Any>()
            for (obj in level) {
                for (field in fieldsOf(obj.javaClass)) {
                    val value = readField(field, obj) ?: continue
                    if (visited.containsKey(value)) continue
                    visited[value] = true
                    if (type.isInstance(value)) found.add(type.cast(value))
                    else if (!isSkipped(value.javaClass, emptyArray())) next.add(value)
                }
            }
            level = next
        }
        return found
    }

    /** Hands the callback the activity found in the ad object, or null when there is none. */
    @JvmStatic
    fun <T> waitForActivity(key: Any?, type: Class<T>, ad: Any?, md: Int?, callback: (T?) -> Unit) {
        // Runs at once on the calling thread; nothing waits.
        callback(findObject(key, type, ad, md))
    }

    private fun <T> search(key: Any?, type: Class<T>, ad: Any?, md: Int?, excluded: Array<Class<*>>): T? {
        if (ad == null) return null
        // When the ad itself matches, it is returned without caching a path.
        if (type.isInstance(ad)) return type.cast(ad)
        if (key != null) {
            // A stale path that ends in null or in the wrong type falls through to the full
            // search.
            pathCache[key]?.let { path ->
                followPath(ad, path)?.takeIf { type.isInstance(it) }?.let { return type.cast(it) }
            }
        }
        val depth = md ?: DEFAULT_DEPTH
        val visited = IdentityHashMap<Any, Boolean>()
        var level = listOf(ad to emptyList<String>())
        visited[ad] = true
        for (d in 0 until depth) {
            val next = ArrayList<Pair<Any, List<String>>>()
            for ((obj, path) in level) {
                for (field in fieldsOf(obj.javaClass)) {
                    val value = readField(field, obj) ?: continue
                    val valuePath = path + field.name
                    // The type is checked before the visited test, so an object already seen still
                    // matches; the first hit in field order wins and replaces any cached path.
                    if (type.isInstance(value)) {
                        if (key != null) pathCache[key] = valuePath
                        return type.cast(value)
                    }
                    if (visited.containsKey(value) || isSkipped(value.javaClass, excluded)) continue
                    visited[value] = true
                    next.add(value to valuePath)
                }
            }
            level = next
        }
        return null
    }

    /**
     * Strings, arrays, ClassChecker's excluded types and subclasses of the excluded classes are
     * never entered.
     */
    private fun isSkipped(type: Class<*>, excluded: Array<Class<*>>): Boolean =
        ClassChecker.isExcludedType(type) || type == String::class.java || type.isArray ||
            excluded.any { it.isAssignableFrom(type) }

    private fun followPath(root: Any, path: List<String>): Any? {
        var current: Any? = root
        for (name in path) {
            val obj = current ?: return null
            // Uses the first field of that name from the subclass upward, which is the same order
            // the search lists fields in.
            val field = fieldsOf(obj.javaClass).firstOrNull { it.name == name } ?: return null
            current = readField(field, obj)
        }
        return current
    }

    private fun fieldsOf(type: Class<*>): List<Field> {
        val fields = ArrayList<Field>()
        var current: Class<*>? = type
        // Walks the class chain up to, but not including, Object; primitive fields are dropped
        // because they cannot hold an object.
        while (current != null && current != Any::class.java) {
            current.declaredFields.filterTo(fields) { !ClassChecker.isExcludedField(it) && !it.type.isPrimitive }
            current = current.superclass
        }
        return fields
    }

    private fun readField(field: Field, obj: Any): Any? =
        try {
            field.isAccessible = true
            field.get(obj)
        } catch (e: Throwable) {
            // Any read failure counts as an empty field, so the search just moves on.
            null
        }
}

/*
 * Finds a named value in an ad object by reflection: a breadth-first walk over map values,
 * collection elements and instance fields that enters each object once, by identity. resolve
 * returns the first match and records the holder's class per cid in a lock-guarded map, which
 * reorders later walks. getStringOrEmpty collects every String match instead.
 */
package p.haeg.adapter

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.IdentityHashMap

/**
 * Finds the value stored under a key in an ad object: a map entry or a field of that name,
 * searched breadth first at most md levels deep. The holder where a key was found is remembered
 * per cid, so the next ad of that kind is looked up there first.
 */
object TagResolver {
    /**
     * Used when md is null. The depth range is inclusive, so 3 reads levels 0 to 3, and md 0 reads
     * only the ad object itself.
     */
    private const val DEFAULT_DEPTH = 3
    private val holderTypes = HashMap<Any, Class<*>>()

    @JvmStatic
    fun clearCache() {
        synchronized(holderTypes) { holderTypes.clear() }
    }

    @JvmStatic
    fun <T> resolve(cid: Any?, adObject: Any?, key: String?, md: Int?): TagResult<T>? =
        resolve(cid, adObject, key, true, 0, md)

    /**
     * As [resolve]; with exact false a key matches any name that contains it, and a value whose
     * text is shorter than minLength is passed over.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> resolve(cid: Any?, adObject: Any?, key: String?, exact: Boolean, minLength: Int, md: Int?): TagResult<T>? {
        if (adObject == null || key.isNullOrEmpty()) return null
        val cachedType = cid?.let { synchronized(holderTypes) { holderTypes[it] } }
        val visited = IdentityHashMap<Any, Boolean>()
        var level = listOf(adObject)
        visited[adObject] = true
        for (depth in 0..(md ?: DEFAULT_DEPTH)) {
            val next = ArrayList<Any>()
            // Sorting descending on a Boolean puts holders of the cached class first; the sort is
            // stable, so the rest keep their order.
            for (holder in level.sortedByDescending { it.javaClass == cachedType }) {
                val found = readKey(holder, key, exact, minLength)
                if (found != null) {
                    if (cid != null) synchronized(holderTypes) { holderTypes[cid] = holder.javaClass }
                    // T is erased, so this cast never fails here; a value of another type only
                    // fails where the caller uses it as T.
                    return TagResult(found as? T, holder)
                }
                children(holder).forEach {
                    if (!visited.containsKey(it)) {
                        visited[it] = true
                        next.add(it)
                    }
                }
            }
            level = next
        }
        return null
    }

    /** Every text value stored under the key in the ad object, nearest first; empty when there is none. */
    @JvmStatic
    fun getStringOrEmpty(adObject: Any?, key: String?, md: Int?): List<TagResult<String>> {
        val found = ArrayList<TagResult<String>>()
        if (adObject == null || key.isNullOrEmpty()) return found
        val visited = IdentityHashMap<Any, Boolean>()
        var level = listOf(adObject)
        visited[adObject] = true
        for (depth in 0..(md ?: DEFAULT_DEPTH)) {
            val next = ArrayList<Any>()
            // No cached class reorders the level and nothing is cached. Each holder adds at most
            // one result, and a non-String match adds none.
            for (holder in level) {
                (readKey(holder, key, true, 0) as? String)?.let { found.add(TagResult(it, holder)) }
                children(holder).forEach {
                    if (!visited.containsKey(it)) {
                        visited[it] = true
                        next.add(it)
                    }
                }
            }
            level = next
        }
        return found
    }

    /** The value of a class's static field, as text. */
    @JvmStatic
    fun resolve(clazz: Class<*>?, fieldName: String): String? =
        try {
            clazz?.getDeclaredField(fieldName)?.let {
                it.isAccessible = true
                // getDeclaredField looks only at this class, and get(null) throws for an instance
                // field; every such failure ends in null.
                it.get(null)?.toString()
            }
        } catch (e: Exception) {
            null
        }

    /**
     * Map entries match by key text, other holders by their own and inherited field names. The
     * first non-null candidate that matches and is at least minLength long as text wins. E.g. with
     * exact false and key url, a field ad_url holding x passes with minLength 1 but not with 2.
     */
    private fun readKey(holder: Any, key: String, exact: Boolean, minLength: Int): Any? {
        val candidates: Sequence<Pair<String, Any?>> = if (holder is Map<*, *>) {
            holder.entries.asSequence().map { it.key.toString() to it.value }
        } else {
            fieldsOf(holder.javaClass).asSequence().map { it.name to read(it, holder) }
        }
        return candidates.firstOrNull { (name, value) ->
            value != null && (if (exact) name == key else name.contains(key)) && value.toString().length >= minLength
        }?.second
    }

    /**
     * CharSequence values are never walked into, and types ClassChecker excludes are dropped along
     * with their subtrees.
     */
    private fun children(holder: Any): List<Any> = when (holder) {
        is Map<*, *> -> holder.values.filterNotNull()
        is Collection<*> -> holder.filterNotNull()
        else -> fieldsOf(holder.javaClass).mapNotNull { read(it, holder) }
    }.filterNot { ClassChecker.isExcludedType(it.javaClass) || it is CharSequence }

    private fun fieldsOf(type: Class<*>): List<Field> {
        val fields = ArrayList<Field>()
        var current: Class<*>? = type
        // Subclass fields come before superclass ones, and the climb stops at Object or any java.
        // class, so e.g. an Integer holder yields no fields.
        while (current != null && current != Any::class.java && !current.name.startsWith("java.")) {
            current.declaredFields.filterTo(fields) { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
            current = current.superclass
        }
        return fields
    }

    /**
     * An unreadable field counts as null, so it is neither matched nor walked into.
     */
    private fun read(field: Field, holder: Any): Any? =
        try {
            field.isAccessible = true
            field.get(holder)
        } catch (e: Throwable) {
            null
        }
}

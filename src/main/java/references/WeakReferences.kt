/*
 * @JvmStatic lets Java callers write WeakReferences.create(x) without going through INSTANCE.
 */
package references

import java.lang.ref.WeakReference

/** Weak references handed to callbacks and view holders, so they don't keep their owner alive. */
object WeakReferences {
    @JvmStatic
    fun <T> create(value: T): WeakReference<T> = WeakReference(value)
}

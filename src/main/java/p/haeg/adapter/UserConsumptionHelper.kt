/*
 * Keeps a map from weak ad references to lifecycle observers. Other code uses it to ask whether an
 * ad's owner is in the foreground and to tear down or release the ad's observer. Lookups scan the
 * entries and match the referenced ad by identity.
 */
package p.haeg.adapter

import androidx.lifecycle.Lifecycle
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object UserConsumptionHelper {
    /**
     * WeakReference does not override equals, so unregister removes an entry only when given the
     * same reference object that register stored.
     */
    private val adLifecycleObserverMap = ConcurrentHashMap<WeakReference<Any>, AdLifecycleObserver>()

    fun register(adLifecycleObserver: AdLifecycleObserver) {
        adLifecycleObserver.adReference?.let { adLifecycleObserverMap[it] = adLifecycleObserver }
    }

    fun unregister(adLifecycleObserver: AdLifecycleObserver) {
        adLifecycleObserver.adReference?.let { adLifecycleObserverMap.remove(it) }
    }

    fun isAdResumed(ad: Any?): Boolean {
        var inForeground = false
        if (ad != null) {
            for (entry in adLifecycleObserverMap.entries) {
                val ref = entry.key
                if (ref.get() === ad) {
                    val observer = adLifecycleObserverMap[ref]
                    val owner = observer?.ownerReference?.get()
                    if (owner != null) {
                        val state = owner.currentState
                        // Owner state STARTED or RESUMED counts as foreground; a collected owner
                        // or no matching entry gives false.
                        if (state == Lifecycle.State.STARTED || state == Lifecycle.State.RESUMED) {
                            inForeground = true
                        }
                    }
                    // The search stops at the first entry for this ad, even if that entry's owner
                    // is gone.
                    break
                }
            }
        }
        return inForeground
    }

    fun destroyObserver(ad: Any?) {
        if (ad != null) {
            for (entry in adLifecycleObserverMap.entries) {
                val ref = entry.key
                if (ref.get() === ad) {
                    val observer = adLifecycleObserverMap[ref]
                    // Unlike removeObserver, this handles every matching entry, not just the
                    // first, and calls destroy instead of release.
                    observer?.destroy()
                    adLifecycleObserverMap.remove(ref)
                }
            }
        }
    }

    fun removeObserver(ad: Any) {
        for (entry in adLifecycleObserverMap.entries) {
            entry.key.get()?.let {
                if (it === ad) {
                    val observer = adLifecycleObserverMap[entry.key]
                    observer?.release()
                    adLifecycleObserverMap.remove(entry.key)
                    return
                }
            }
        }
    }
}

/*
 * Keeps a set of allowed event names that initialize loads once, and answers name lookups against
 * it. Until initialize loads a non-empty set, or if loading throws, isEventAllowed returns false
 * for every name.
 */
package eventfilter

import com.facebook.internal.m_2
import com.facebook.internal.z
import com.facebook.r_2

object EventFilter {

    private var enabled: Boolean = false
    /**
     * Only ever replaced whole by fetchAllowedEvents, never changed in place.
     */
    private var allowedEvents: Set<String> = HashSet()

    @JvmStatic
    fun initialize() {
        if (A8.a_2.d(EventFilter::class.java)) {
            return
        }
        try {
            fetchAllowedEvents()
            // An empty set leaves the filter disabled.
            if (allowedEvents.isNotEmpty()) {
                enabled = true
            }
        } catch (t: Throwable) {
            A8.a_2.b(t, EventFilter::class.java)
        }
    }

    @JvmStatic
    fun isEventAllowed(eventName: String): Boolean {
        if (A8.a_2.d(EventFilter::class.java)) {
            return false
        }
        try {
            if (!enabled) {
                return false
            }
            return allowedEvents.contains(eventName)
        } catch (t: Throwable) {
            A8.a_2.b(t, EventFilter::class.java)
            return false
        }
    }

    private fun fetchAllowedEvents() {
        if (A8.a_2.d(this)) {
            return
        }
        try {
            val applicationId: String = r_2.m()
            // With no settings for this application id, allowedEvents keeps its previous value.
            val settings = m_2.q(applicationId, false) ?: return
            // A null result from z.l also leaves the current set untouched.
            z.l(settings.b())?.let { allowedEvents = it }
        } catch (t: Throwable) {
            A8.a_2.b(t, this)
        }
    }
}

/*
 * Each call here is a no-op: both event calls return null rather than a TrackingEvent, and the
 * view and crash-handler hooks ignore their arguments.
 */
package analytics2

import android.view.View
import tracking.TrackingEvent

object Analytics {

    fun trackEvent(name: String, map: Map<String, Any?>? = null): TrackingEvent? {
        return null
    }

    fun trackEventWith(name: String, properties: MutableMap<String, Any?>.() -> Unit = {}): TrackingEvent? {
        return null
    }

    fun attachView(view: View) {

    }

    fun detachView(view: View) {

    }

    fun setCrashHandler(crashHandler: Function1<*, *>) {

    }
}

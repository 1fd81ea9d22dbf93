/*
 * Pairs an event type with a nullable callback; outside the class, only clearCallback can change
 * it, and only to null.
 */
package p.haeg.adapter

/**
 * One subscription to the engine's event bus: the event and the callback it runs. The callback is
 * dropped once unsubscribed, so the subscriber is not kept alive.
 */
class EventData<T>(val event: AdEventType, callback: ((T) -> Unit)?) {
    var callback: ((T) -> Unit)? = callback
        private set

    fun clearCallback() {
        callback = null
    }
}

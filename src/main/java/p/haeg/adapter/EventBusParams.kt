/*
 * Pairs an event type with a nullable callback, and equality and hash use both. Clearing the
 * callback therefore changes the hash, and an instance already stored in a hash set or as a map
 * key can no longer be found.
 */
package p.haeg.adapter

internal class EventBusParams<T>(val event: AdEventType, var callback: ((T) -> Unit)?) {
    fun clearCallback() {
        callback = null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventBusParams<*>) return false

        if (event != other.event) return false
        if (callback != other.callback) return false

        return true
    }

    override fun hashCode(): Int {
        var result = event.hashCode()
        result = 31 * result + (callback?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EventBusParams(event=$event, callback=$callback)"
    }
}

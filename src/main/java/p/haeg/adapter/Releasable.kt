/*
 * Implementers hold the list as a property and populate it when fillEventsData is called.
 */
package p.haeg.adapter

/**
 * A feature that listens on an ad's event bus: it fills eventsData with its handlers, which the
 * owner subscribes and later unsubscribes.
 */
interface Releasable {
    val eventsData: MutableList<EventData<*>>

    fun fillEventsData()
}

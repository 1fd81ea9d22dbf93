package p.haeg.adapter

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class EventBus(private val coroutineScope : CoroutineScope) {

    /** Stores listeners grouped by event type. */
    private val listeners: ConcurrentHashMap<AdEventType, MutableList<(Any?) -> Unit>> =
        ConcurrentHashMap()

    /** Tracks jobs pending completion for each event. */
    private val pendingJobs: ConcurrentHashMap<AdEventType, MutableList<Job>> =
        ConcurrentHashMap()

    /**
     * Registers a callback for an event.
     */
    @Synchronized
    fun <T> subscribe(event: AdEventType, callback: (event: T) -> Unit) {
        // Unchecked cast: posted data must match the T the callback expects.
        listeners.getOrPut(event) { mutableListOf() }.add(callback as (Any?) -> Unit)
    }

    /**
     * Unregisters a callback from an event.
     */
    @Synchronized
    fun <T> unsubscribe(event: AdEventType, listener: ((event: T) -> Unit)?) {
        // Removal uses equality, so the same function instance passed to subscribe must be given
        // here.
        listeners[event]?.remove(listener)
    }

    fun unsubscribe(eventData: EventData<*>?) {
        eventData?.let {
            unsubscribe(eventData.event, eventData.callback)
            eventData.clearCallback()
        }
    }

    /**
     * Unregisters all listeners using the provided [EventData] instances.
     */
    fun unsubscribeAll(data: List<EventData<*>>) {
        for (item in data) {
            unsubscribe(item.event, item.callback)
            item.clearCallback()
        }
    }

    fun subscribe(eventData: EventData<*>?) {
        eventData?.let {
            eventData.callback?.let { callback ->
                subscribe(eventData.event, callback)
            }
        }
    }

    @Synchronized
    fun post(event: AdEventType, data: Any?) {
        postAndNotify(event, data) {}
    }

    /**
     * Posts an event to all registered listeners asynchronously.
     *
     * [callback] is executed each time a listener finishes, or once right away when the event has no listeners.
     *
     * @param event Event to post.
     * @param data Payload passed to listeners.
     * @param callback Callback executed after the listeners complete.
     */
    @Synchronized
    fun postAndNotify(event: AdEventType, data: Any?, callback: () -> Unit) {
        // With N listeners, callback runs N times, once per finished job, including cancelled
        // ones. With no listeners it runs once, synchronously.
        val jobList = pendingJobs.getOrPut(event) { Collections.synchronizedList(mutableListOf()) }
        val listeners = listeners[event]

        if (listeners.isNullOrEmpty()) {
            callback()
            return
        }

        for (listener in listeners) {
            val job = coroutineScope.launch {
                // A listener is skipped if the scope is cancelled before the job starts.
                ensureActive()
                listener(data)
            }
            jobList.add(job)
            job.invokeOnCompletion {
                callback()
                jobList.remove(job)
            }
        }
    }

    /**
     * Runs [callback] once the pending jobs for the given events complete.
     */
    fun awaitPendingEvents(events: Array<AdEventType>, callback: () -> Unit) {
        if (events.isEmpty()) {
            callback()
            return
        }

        val jobsToWait = mutableListOf<Job>()

        for (event in events) {
            pendingJobs[event]?.let {
                jobsToWait.addAll(it)
            }
        }

        if (jobsToWait.isEmpty()) {
            callback()
            return
        }

        val job = coroutineScope.launch {
            ensureActive()
            jobsToWait.joinAll()
        }

        // Runs even if the wait is cancelled, so callback fires exactly once per call.
        job.invokeOnCompletion {
            callback()
        }
    }


    /**
     * Subscribes to multiple events using the provided [EventData] instances.
     */
    fun subscribeAll(data: List<EventData<*>>) {
        for (item in data) {
            item.callback?.let { callback ->
                subscribe(item.event, callback)
            }
        }
    }

    /**
     * Removes all listeners for all events.
     */
    fun clearListeners() {
        listeners.clear()
    }
}

/*
 * One lazily built bus holds a dispatcher for SamplingEvent. SamplingWindowController listens on
 * it to learn when a window ends.
 */
package com.zalrobex.weplansdk

import java.util.concurrent.CopyOnWriteArrayList

/** Where sampling events are sent; listeners get them in the order they were added. */
class SamplingEventBus private constructor() {

    val dispatcher = Dispatcher<SamplingEvent>()

    class Dispatcher<EVENT> {
        // Copy-on-write: dispatch iterates over a snapshot of the list, so a listener can remove
        // itself in the middle of a dispatch and that pass still completes.
        private val listeners = CopyOnWriteArrayList<(EVENT) -> Unit>()

        fun addListener(listener: (EVENT) -> Unit) {
            listeners.add(listener)
        }

        fun removeListener(listener: (EVENT) -> Unit) {
            // Removes by equality, so the caller must pass the same listener instance that was
            // added. A listener added twice is called twice, and one remove takes out only one of
            // the two.
            listeners.remove(listener)
        }

        fun dispatch(event: EVENT) {
            listeners.forEach { it(event) }
        }
    }

    companion object {
        val instance: SamplingEventBus by lazy { SamplingEventBus() }
    }
}

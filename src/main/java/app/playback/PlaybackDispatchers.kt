/*
 * Returns the coroutine dispatchers through functions, so the presenter takes its threads from one
 * place.
 */
package app.playback

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Threads the presenter's jobs run on: the main thread for the view, background work, and I/O.
 */
object PlaybackDispatchers {
    fun main(): CoroutineDispatcher = Dispatchers.Main
    /**
     * Default is meant for CPU-bound work.
     */
    fun background(): CoroutineDispatcher = Dispatchers.Default
    fun io(): CoroutineDispatcher = Dispatchers.IO
}

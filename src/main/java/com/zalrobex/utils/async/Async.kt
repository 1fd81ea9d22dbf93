/*
 * Runs blocks on a shared cached thread pool; inside a block, uiThread posts work that carries the
 * same receiver to Android's main thread.
 */
package com.zalrobex.utils.async

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** Receiver of a [doAsync] block, through which the block reaches the main thread. */
class AsyncContext<T>(val receiver: T)

private val asyncExecutor = Executors.newCachedThreadPool()

/** Runs [task] on a background thread; exceptions are dropped. */
fun <T> T.doAsync(task: AsyncContext<T>.() -> Unit) {
    val context = AsyncContext(this)
    asyncExecutor.execute {
        try {
            context.task()
        } catch (e: Throwable) {
            // an async task's failure stays inside it
        }
    }
}

/** Posts [f] to the main thread. */
fun <T> AsyncContext<T>.uiThread(f: (T) -> Unit) {
    // A new Handler on the main looper is made for each post.
    Handler(Looper.getMainLooper()).post { f(receiver) }
}

/*
 * Coroutine helpers: one swallows SecurityException in a flow, the other runs blocking work
 * interruptibly and reports failures to a callback.
 */
package app.background

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.runInterruptible
import kotlin.coroutines.CoroutineContext

fun <T> catchSecurity(flow: Flow<T>): Flow<T> {
    return flow.catch { cause ->
        if (cause is SecurityException) {
            // The flow then simply completes; any other cause is rethrown.
            return@catch
        }

        throw cause
    }
}

suspend fun runCatching(
    context: CoroutineContext,
    onFailure: (Throwable) -> Unit = {},
    block: () -> Unit = {}
) {
    runInterruptible(context) {
        runCatching(block).onFailure(onFailure)
    }
}

package app.closeable

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * A [CoroutineScope] whose context is cancelled when the scope is closed.
 */
internal class CloseableCoroutineScope(
    override val coroutineContext: CoroutineContext,
) : AutoCloseable, CoroutineScope {

    /**
     * Cancels the context's Job and its children; without a Job this does nothing.
     */
    override fun close() = coroutineContext.cancel()

}

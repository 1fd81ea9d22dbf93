/*
 * Makes coroutine scopes that run on Dispatchers.Default under a SupervisorJob and log uncaught
 * exceptions. The linked and detached variants each return a fresh scope just like createScope.
 * getSharedScope returns one lazily created scope that is reused on every call.
 */
package p.haeg.adapter

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

object DispatcherHolder {

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings or the scope.
     */
    fun createScope(): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default + getExceptionHandler())

    fun cancelScope(scopeToCancel: CoroutineScope?) {
        scopeToCancel?.cancel()
    }

    fun createLinkedScope(): CoroutineScope = createScope()

    fun createDetachedScope(): CoroutineScope = createScope()

    fun getSharedScope(): CoroutineScope = scope

    /** Uncaught coroutine exceptions are logged, not rethrown. */
    private fun getExceptionHandler() = CoroutineExceptionHandler { _, throwable -> ErrorLogger.log(throwable) }

    /**
     * The scope is built on the first getSharedScope call; lazy synchronises that first call by
     * default.
     */
    private val scope by lazy { createScope() }
}

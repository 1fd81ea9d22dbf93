/*
 * Keeps one replaceable coroutine scope built on a SupervisorJob, so one failing child does not
 * cancel its siblings. launchInScope starts work in the current scope, and resetScope cancels that
 * scope and installs a fresh one under a lock.
 */
package app.background

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

class CoroutineScopeHolder constructor(
    private val coroutineContext: CoroutineDispatcher = Dispatchers.Default,
    private val exceptionHandler: TaskRunner = DeviceTamperDetector(),
) {
    @Volatile
    private var scope: CoroutineScope = createScope()

    /**
     * Each new scope gets its own SupervisorJob, and its handler rethrows every throwable for
     * which isTamperingError returns false.
     */
    fun createScope(): CoroutineScope = CoroutineScope(
        SupervisorJob() + coroutineContext + CoroutineExceptionHandler { _, throwable ->
            // Rethrow whatever the handler does not consume.
            if (!exceptionHandler.isTamperingError(throwable)) throw throwable
        }
    )

    fun launchInScope(
        context: CoroutineDispatcher? = null,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit,
    ): Job = scope.launch(context ?: EmptyCoroutineContext, start, block)

    @Synchronized
    fun resetScope(block: (Job?) -> Unit = {}) {
        scope.cancel().also {
            // This runs after cancel, so the callback receives the old, already cancelled job
            // before the scope is replaced.
            block.invoke(scope.coroutineContext.job)
            scope = createScope()
        }
    }
}

package app.background

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

fun <T> Task<T>.asDeferred() = asDeferred(null)

/**
 * An already-complete task settles the deferred at once; otherwise a direct-executor listener
 * settles it on the thread that completes the task. Wrapping the result in a delegating Deferred
 * stops callers from completing it themselves.
 */
fun <T> Task<T>.asDeferred(cancellationTokenSource: CancellationTokenSource?) = CompletableDeferred<T>().also { w ->
    if (isComplete) {
        exception.let {
            if (it == null) {
                if (isCanceled) w.cancel() else w.complete(result)
            } else {
                w.completeExceptionally(it)
            }
        }
    } else addOnCompleteListener(
        DirectExecutor.instance
    ) { completeFromTask(w, it) }

    // Fires on every completion of the deferred, including success, so the token source is
    // cancelled even after the task succeeds.
    if (cancellationTokenSource != null) w.invokeOnCompletion { cancellationTokenSource.cancel() }
}.let { d ->
    object : Deferred<T> by d {}
}

/**
 * Awaits (within [timeoutMillis] milliseconds), suspending in a non-blocking manner.
 */
suspend fun <T> Task<T>.awaitWithTimeout(timeoutMillis: Long) = withTimeout(timeoutMillis) { await() }

suspend fun <T> Task<T>.awaitWithTimeoutHandler(timeoutMillis: Long, onTimeout: (TimeoutCancellationException) -> Unit = { }) =
    try {
        awaitWithTimeout(timeoutMillis)
    } catch (e: TimeoutCancellationException) {
        // Only timeouts are caught, and they yield null, so a task that itself returns null looks
        // the same as a timeout.
        onTimeout(e)
        null
    }

suspend fun <T> Task<T>.await(): T = awaitTask(null)

/**
 * Awaits, suspending in a non-blocking manner.
 */
private suspend fun <T> Task<T>.awaitTask(cancelCallback: (() -> Unit)?): T {
    if (isComplete)
        exception.let {
            // An exception takes precedence over the cancelled flag. A cancelled task surfaces as
            // a CancellationException in the caller.
            return if (it != null) throw it else if (isCanceled)
                throw CancellationException("Task $this was cancelled normally.")
            else result
        }

    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(DirectExecutor.instance) {
            it.exception.let { e ->
                if (e == null) {
                    // A cancelled task cancels the continuation, so the awaiting coroutine throws
                    // CancellationException.
                    if (it.isCanceled) cont.cancel() else cont.resume(
                        it.result
                    )
                } else cont.resumeWithException(e)
            }
        }

        // Cancelling the coroutine reaches the task only when a callback is given; await() passes
        // none.
        if (cancelCallback != null) cont.invokeOnCancellation { cancelCallback() }
    }
}

/**
 * Cancelling the awaiting coroutine also cancels source.
 */
suspend fun <T> Task<T>.awaitCancellable(source: CancellationTokenSource): T = awaitTask { source.cancel() }

private fun <T> completeFromTask(deferred: CompletableDeferred<T>, task: Task<T>) {
    task.exception.let { e ->
        if (e == null) {
            if (task.isCanceled) deferred.cancel() else deferred.complete(task.result)
        } else {
            deferred.completeExceptionally(e)
        }
    }
}

/*
 * Runs a suspending block with a receiver directly on the calling thread, without any dispatch
 * step. startUndispatched swaps in Clock state for the completion's context during the block's
 * first run and always restores it. It then resumes the completion with either the thrown error or
 * an immediate value. The two internal starters run the block against a CoroutineJob and, if it
 * finishes without suspending, complete the job once; a RETRY answer is reported as
 * COROUTINE_SUSPENDED. startWithTimeout differs only in how a timeout failure owned by this same
 * job is handled.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import jobs.FailedState
import jobs.RETRY
import jobs.unbox
import scopes.Clock
import scopes.CoroutineJob
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.TimeoutCancellationException

public fun <R, T> startUndispatched(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>
) {
    // The probed continuation is the one passed to the block and resumed on both the error and
    // success paths, so every outcome reaches the same object.
    val actualCompletion = probeCoroutineCreated(completion)
    var result: Any? = null
    try {
        val context = completion.context
        val oldValue = Clock.update(context, null)
        try {
            result = block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            // Restoring in finally puts back the previous Clock value even when the block throws
            // before its first suspension.
            Clock.restore(context, oldValue)
        }
    } catch (e: Throwable) { actualCompletion.resumeWith(Result.failure(e)); return }
    // COROUTINE_SUSPENDED means the block will resume actualCompletion itself later, so resuming
    // here as well would complete it twice.
    if (result !== COROUTINE_SUSPENDED) actualCompletion.resumeWith(Result.success(result as T))
}

internal fun <R, T> startWithCancellation(
    coroutine: CoroutineJob<T>,
    receiver: R,
    block: suspend R.() -> T
): Any? {
    var result: Any? = null
    try {
        result = block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
    } catch (e: Throwable) {
        // A synchronous throw is wrapped so it goes through the same makeCompletingOnce path as a
        // normal value.
        result = FailedState(e)
    }
    return if (result === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else {
        val state = coroutine.makeCompletingOnce(result)
        when (state) {
            RETRY -> COROUTINE_SUSPENDED
            is FailedState -> throw state.cause
            else -> state.unbox()
        }
    }
}

internal fun <R, T> startWithTimeout(
    coroutine: CoroutineJob<T>,
    receiver: R,
    block: suspend R.() -> T
): Any? {
    var result: Any? = null
    try {
        result = block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
    } catch (e: Throwable) {
        result = FailedState(e)
    }
    return if (result === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else {
        val state = coroutine.makeCompletingOnce(result)
        when(state) {
            RETRY -> COROUTINE_SUSPENDED
            is FailedState -> {
                val cause = state.cause
                // For this job's own timeout, the block's own thrown exception is rethrown if it
                // had one; otherwise its raw result is returned in place of the timeout. For
                // example, a block that returned 5 yields 5.
                if (cause is TimeoutCancellationException && cause.coroutine === coroutine) {
                    if (result is FailedState) throw result.cause
                    result
                } else {
                    throw cause
                }
            }
            else -> state.unbox()
        }
    }
}

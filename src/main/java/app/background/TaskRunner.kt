/*
 * Single-method contract that classifies an uncaught throwable for consumption or rethrow.
 */
package app.background

/**
 * Decides whether an uncaught error of the SDK's own work is consumed (true) or rethrown.
 */
interface TaskRunner {
    fun isTamperingError(throwable: Throwable): Boolean
}

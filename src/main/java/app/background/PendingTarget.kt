/*
 * Decides whether a throwable comes from the library's own code. It walks the whole cause chain
 * and matches every stack frame's class name against two package prefixes. shouldSuppress returns
 * the same answer.
 */
package app.background

/**
 * Tells errors raised inside the location SDK's own code apart from the host app's, so the SDK's
 * failures are swallowed instead of crashing the app.
 */
class PendingTarget {
    fun check(throwable: Throwable): Boolean =
        generateSequence(throwable) { it.cause }.any { error ->
            error.stackTrace.any { it.className.startsWith("app.background.") || it.className.startsWith("de.geo.truth.") }
        }

    fun shouldSuppress(throwable: Throwable): Boolean = check(throwable)
}

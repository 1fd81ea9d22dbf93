/*
 * execute runs the task inline, so any exception it throws reaches the caller.
 */
package app.background

import java.util.concurrent.Executor

/**
 * Runs each task at once on the calling thread.
 */
enum class DirectExecutor : Executor {
    instance;

    override fun execute(command: Runnable) = command.run()
}

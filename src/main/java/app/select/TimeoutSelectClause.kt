/*
 * Provides a select clause that is chosen once delayMillis has passed. registerFunction wraps
 * register in a SelectRegistration, and register either selects at once or schedules a
 * ResumeRunnable. The ResumeRunnable uses the delay of the select's context and tries to pick this
 * clause when it runs.
 */
package app.select

import kotlinx.coroutines.delay
import kotlinx.coroutines.selects.SelectImplementation
import kotlinx.coroutines.selects.SelectInstance

internal class TimeoutSelectClause(val delayMillis: Long) {

    @Suppress("UNCHECKED_CAST")
    val registerFunction: Registration
        get() = SelectRegistration(
            clauseObject = this,
            registerFunction = TimeoutSelectClause::register as RegistrationFunction
        )

    // A non-positive timeout selects the clause right away during registration
    fun register(select: SelectInstance<*>, param: Any?) {
        if (delayMillis <= 0) {
            select.selectInRegistrationPhase(Unit)
            return
        }

        val onTimeout = ResumeRunnable(select, this)
        val context = (select as SelectImplementation<*>).context
        // Tying the timer handle to the select disposes it once any clause is chosen, so a losing
        // timeout does not fire later.
        val disposable = context.delay.invokeOnTimeout(delayMillis, onTimeout, context)
        select.disposeOnSelect(disposable)
    }

    class ResumeRunnable(
        val select: SelectInstance<*>,
        val clause: TimeoutSelectClause
    ) : Runnable {
        override fun run() {
            // try to commit the result to the timeout clause
            select.trySelect(clause, Unit)
        }
    }
}

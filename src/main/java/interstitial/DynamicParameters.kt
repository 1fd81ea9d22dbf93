/*
 * Supplies the interstitial click and time rules and how they combine.
 */
package interstitial

/**
 * When an interstitial may be shown: after [clickThreshold] clicks and/or [intervalMs] since the
 * last one was dismissed (joined by [operator]), and not before [firstIntervalMs].
 */
interface DynamicParameters {
    fun clickThreshold(): Int

    fun intervalMs(): Long

    fun firstIntervalMs(): Long

    /**
     * AND needs both conditions met; OR needs either one.
     */
    fun operator(): LogicOperator
}

/** How the click and time conditions are joined. */
enum class LogicOperator { OR, AND }

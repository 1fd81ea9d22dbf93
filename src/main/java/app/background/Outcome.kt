/*
 * Two-state result marking work as either busy or idle.
 */
package app.background

sealed class Outcome {
    object Busy : Outcome()
    object Idle : Outcome()
}

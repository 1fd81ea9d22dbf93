/*
 * Plain enum of sync outcomes; declaration order fixes their ordinal values.
 */
package p.haeg.adapter

/**
 * The outcome of one round of configuration sync: the first round, a later round, or a failure
 * that stops syncing.
 */
enum class SyncResult {
    SUCCESS,
    SUCCESS_PERIODIC,
    FAILURE_AND_STOP,
}

/*
 * Declares the one method through which a sync round's result, possibly null, is handed over.
 */
package p.haeg.adapter

/**
 * Told the result of each configuration sync round.
 */
interface AhCallback {
    fun onSyncResult(result: SyncResult?)
}

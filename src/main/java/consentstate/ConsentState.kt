/*
 * Process-wide flag; volatile so every thread reads the latest value, and only setAccepted writes
 * it.
 */
package consentstate

/** Whether the user accepted the app's privacy prompt in this process. */
object ConsentState {
    @Volatile
    var isAccepted: Boolean = false
        private set

    fun setAccepted(accepted: Boolean) {
        isAccepted = accepted
    }
}

/*
 * onConsentStarted has an empty default, so implementers need to handle only completion and
 * failure.
 */
package consent

import consentmodel.ConsentRecord

/**
 * Told when a consent flow starts, completes or fails.
 */
interface ConsentCallback {
    fun onConsentStarted(fromUser: Boolean) {}

    fun onConsentCompleted(fromUser: Boolean, result: ConsentRecord)

    fun onConsentFailed(fromUser: Boolean)
}

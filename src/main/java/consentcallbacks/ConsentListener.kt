/*
 * onConsentRequested has an empty default, so implementers must handle only results and consent
 * changes.
 */
package consentcallbacks

import consentmodel.ConsentRecord

/**
 * Told when the consent form is requested, when it gives a result and when consent changes.
 */
interface ConsentListener {
    fun onConsentRequested(shown: Boolean) {}

    fun onConsentResult(updated: Boolean, result: ConsentRecord)

    fun onConsentChanged(granted: Boolean)
}

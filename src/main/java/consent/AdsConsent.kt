/*
 * Lets screens read and drive ads consent: attach an activity, register listeners, query whether
 * the status is known, required or pending, read the consent string and personalisation, and
 * request an update. awaitConsentInfo polls isConsentStatusKnown until it becomes true.
 */
package consent

import android.app.Activity
import consentcallbacks.ConsentInitListener
import consentcallbacks.ConsentListener

/**
 * The app's ads consent: its state, the consent string and the listeners told of answers.
 */
interface AdsConsent {
    val isConsentGathered: Boolean

    fun attachActivity(activity: Activity)

    fun addConsentListener(listener: ConsentListener)

    fun setInitListener(listener: ConsentInitListener)

    fun isConsentStatusKnown(): Boolean

    fun isConsentRequired(): Boolean

    fun isConsentPending(): Boolean

    fun getConsentString(): String?

    fun getPersonalizedConsent(): Boolean?

    fun isConsentUpdateRequested(): Boolean?

    fun requestConsentUpdate(fromUser: Boolean)
}

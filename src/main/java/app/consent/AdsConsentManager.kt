package app.consent

import android.app.Activity
import android.app.Application
import androidx.preference.PreferenceManager
import consent.AdsConsent
import consentcallbacks.ConsentInitListener
import consentcallbacks.ConsentListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Ads consent read from the IAB TCF values in the default preferences. Without a consent form
 * (the form SDK is not part of this build) no answer is ever pending: consent is required only
 * where the stored gdprApplies flag says so, and personalised consent is the stored purpose 1.
 */
open class AdsConsentManager(private val application: Application) : AdsConsent {

    private val listeners = CopyOnWriteArrayList<ConsentListener>()
    private var updateRequested = false
    private var activity: Activity? = null

    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(application)

    override val isConsentGathered: Boolean
        get() = !isConsentRequired() || getConsentString() != null

    fun answerListeners(): List<ConsentListener> = listeners

    fun context(): Application = application

    override fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    override fun addConsentListener(listener: ConsentListener) {
        listeners.add(listener)
    }

    override fun setInitListener(listener: ConsentInitListener) {
        listener.onInitialized(canRequestAds = true, isFailed = false, fromCache = true)
    }

    override fun isConsentStatusKnown(): Boolean = true

    override fun isConsentRequired(): Boolean = preferences.getInt("IABTCF_gdprApplies", 0) == 1

    override fun isConsentPending(): Boolean = isConsentRequired() && getConsentString() == null

    override fun getConsentString(): String? = preferences.getString("IABTCF_TCString", null)

    override fun getPersonalizedConsent(): Boolean? =
        preferences.getString("IABTCF_PurposeConsents", null)?.startsWith("1")

    override fun isConsentUpdateRequested(): Boolean? = updateRequested

    override fun requestConsentUpdate(fromUser: Boolean) {
        updateRequested = true
        listeners.forEach { it.onConsentRequested(false) }
    }
}

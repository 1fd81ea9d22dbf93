/*
 * Answers consent questions by reading IAB TCF keys from the default shared preferences on every
 * call, so values written by other components are seen at once. Loading is synchronous:
 * attachActivity runs preload, which moves loadState through PRELOADING to FINISHED and notifies
 * the single init listener. The consent listeners hear about requests and answers. Subclasses may
 * override preload, showConsentForm and the consent checks, and report progress through
 * onPreloadStarted and onPreloadFinished.
 */
package app.consent

import android.app.Activity
import android.app.Application
import androidx.preference.PreferenceManager
import app.consent2.ConsentConfig
import consent.AdsConsent
import consentcallbacks.ConsentInitListener
import consentcallbacks.ConsentListener
import consentlisteners.ConsentCheckListener
import consentprefs.ConsentCheckPreferences
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Ads consent read from the IAB TCF values in the default preferences. Without a consent form
 * (the form SDK is not part of this build) no answer is ever pending: consent is required only
 * where the stored gdprApplies flag says so, and personalised consent is the stored purpose 1.
 */
open class AdsConsentManager(private val application: Application) : AdsConsent {

    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified; each forEach
     * walks a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<ConsentListener>()
    /**
     * Set by requestConsentUpdate and never cleared in this class, so it stays true for the
     * instance's life.
     */
    private var updateRequested = false
    private var activity: Activity? = null
    private var initListener: ConsentInitListener? = null
    /**
     * Read by setInitListener to decide whether the listener can be answered at once.
     */
    private var loadState = LoadState.NOT_STARTED

    /** Where the consent information load stands; a failed load may be started again. */
    enum class LoadState { NOT_STARTED, PRELOADING, FINISHED, FAILED }

    /**
     * Fetched on every access rather than held, so each read sees the currently stored values.
     */
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(application)

    init {
        instance = this
    }

    /**
     * Example: gdprApplies 1 with no TC string gives false, while gdprApplies 0 or absent gives
     * true whatever else is stored.
     */
    override val isConsentGathered: Boolean
        get() = !isConsentRequired() || getConsentString() != null

    fun answerListeners(): List<ConsentListener> = listeners

    fun context(): Application = application

    /** The first activity starts the load of the consent information, which needs one. */
    override fun attachActivity(activity: Activity) {
        this.activity = activity
        // Every attach reruns the load, so the init listener is notified again for each activity
        // attached.
        preload(activity)
    }

    override fun addConsentListener(listener: ConsentListener) {
        listeners.add(listener)
    }

    override fun setInitListener(listener: ConsentInitListener) {
        // Told at once when the consent information is already loaded, else when its load ends.
        initListener = listener
        // After a FAILED or unfinished load nothing is sent here, and the listener waits for the
        // next onPreloadFinished; after FINISHED it is also told again on any later load.
        if (loadState == LoadState.FINISHED) {
            // fromCache true marks an answer taken from a load that had already completed.
            listener.onInitialized(canRequestAds = canRequestAds(), isFailed = false, fromCache = true)
        }
    }

    fun loadState(): LoadState = loadState

    /** Whether the consent status is known, so an answer can be read. */
    fun isReady(): Boolean = isConsentStatusKnown()

    /** Whether ads must be non-personalised: true without personalised-ads consent, null before any answer. */
    fun consent(): Boolean? = getPersonalizedConsent()?.not()

    /** Whether the stored answer gives personalised-ads consent. */
    fun isConsentGiven(): Boolean = getPersonalizedConsent() == true

    /** Loads the consent information; without a consent form SDK it is the stored TCF values. */
    open fun preload(activity: Activity) {
        // Both steps run within this call, so the base load always ends in FINISHED before
        // returning.
        onPreloadStarted()
        onPreloadFinished(true, isConsentRequired())
    }

    protected fun onPreloadStarted() {
        loadState = LoadState.PRELOADING
    }

    protected fun onPreloadFinished(success: Boolean, isGdpr: Boolean) {
        loadState = if (success) LoadState.FINISHED else LoadState.FAILED
        // A failed load reports canRequestAds false without consulting the stored values; a
        // success reports the current canRequestAds.
        initListener?.onInitialized(canRequestAds = success && canRequestAds(), isFailed = !success, fromCache = false)
    }

    protected fun onConsentFormShown(startedFromUser: Boolean) {
        listeners.forEach { it.onConsentRequested(true) }
    }

    /**
     * True unless GDPR applies and no TC string is stored.
     */
    open fun canRequestAds(): Boolean = !isConsentPending()

    open fun isConsentApplicable(): Boolean = isConsentRequired()

    /** Without a consent form SDK there is no form to show. */
    open fun showConsentForm(activity: Activity, startedFromUser: Boolean) {}

    /** The stored TCF consent string, empty when none is stored. */
    fun providers(): String = getConsentString() ?: ""

    /** The stored Google Additional Consent providers, or null when none or unreadable. */
    fun consentConfig(): ConsentConfig? =
        preferences.getString("IABTCF_AddtlConsent", null)?.let { runCatching { ConsentConfig.parse(it) }.getOrNull() }

    /**
     * Always true, because the answers come straight from stored values with nothing remote to
     * wait for.
     */
    override fun isConsentStatusKnown(): Boolean = true

    /**
     * Only a stored value of exactly 1 counts; an absent key or any other number means not
     * required.
     */
    override fun isConsentRequired(): Boolean = preferences.getInt("IABTCF_gdprApplies", 0) == 1

    override fun isConsentPending(): Boolean = isConsentRequired() && getConsentString() == null

    /**
     * An empty stored string is still returned as present, not as null.
     */
    override fun getConsentString(): String? = preferences.getString("IABTCF_TCString", null)

    /** Purpose 1 of the stored TCF consent, else the answer given on the non-GDPR consent screen. */
    override fun getPersonalizedConsent(): Boolean? =
        preferences.getString("IABTCF_PurposeConsents", null)?.startsWith("1")
            ?: KEY_NOT_GDPR_CONSENT.takeIf { preferences.contains(it) }?.let { preferences.getBoolean(it, false) }

    override fun isConsentUpdateRequested(): Boolean? = updateRequested

    /** Stores the answer given on the non-GDPR consent screen and tells the listeners. */
    fun saveConsent(hasGivenConsent: Boolean) {
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // listeners notified below already read the new answer. getPersonalizedConsent uses this
        // value only when no TCF purpose string is stored.
        preferences.edit().putBoolean(KEY_NOT_GDPR_CONSENT, hasGivenConsent).apply()
        listeners.forEach { it.onConsentChanged(hasGivenConsent) }
    }

    /** Until an answer is stored, the attached activity shows the consent form (none in this base). */
    override fun requestConsentUpdate(fromUser: Boolean) {
        updateRequested = true
        listeners.forEach { it.onConsentRequested(false) }
        // getPersonalizedConsent is null only when neither the TCF purpose string nor the non-GDPR
        // answer is stored. For example, a stored purpose string "0110" gives false, so no form is
        // shown.
        if (getPersonalizedConsent() == null) activity?.let { showConsentForm(it, fromUser) }
    }

    fun removeConsentListener(listener: ConsentListener) {
        listeners.remove(listener)
    }

    /** Tells [listener] at once whether ads may be requested, the privacy options apply and the user consented. */
    fun checkConsent(listener: ConsentCheckListener) {
        // Answers synchronously on the calling thread; the three values are read one after
        // another, not as one snapshot.
        listener.onConsentChecked(canRequestAds(), isConsentApplicable(), isConsentGiven())
    }

    /** When the consent flow last completed, -1 before any. */
    fun lastConsentTimestamp(): Long = ConsentCheckPreferences(application).lastCheckTimestamp()

    companion object {
        private const val KEY_NOT_GDPR_CONSENT = "NOT_GDPR_CONSENT"
        // Each constructor overwrites this reference. getInstance throws NullPointerException
        // through !! when no manager has been built yet.
        private var instance: AdsConsentManager? = null

        /** The application's consent manager, the last one created. */
        fun getInstance(): AdsConsentManager = instance!!
    }
}

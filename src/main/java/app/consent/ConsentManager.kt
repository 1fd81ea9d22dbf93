/*
 * Drives the ad-consent flow on the UMP SDK: preload requests a consent info update, and its
 * success or failure callback reports back through onPreloadFinished. A failure from network or
 * timeout schedules another preload five seconds later. showConsentForm loads and shows the UMP
 * form, or opens NotGdprConsentActivity when the form is unavailable or consent is NOT_REQUIRED.
 * When the form is dismissed with status OBTAINED, notifyConsentAnswer stores a timestamp and
 * cookie flag in the default shared preferences and hands a ConsentRecord to every answer
 * listener. The status checks all read the lazily fetched ConsentInformation, so their answers
 * change once an update completes.
 */
package app.consent

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.garlano.coreprovider.ads.notgdpr.NotGdprConsentActivity
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

import app.consent2.EmptyProviderFilter as DefaultConsentConfig
import consentmodel.ConsentType as AdsConsentState
import consentmodel.ConsentRecord
import app.consent.state.AdsConsentStateReader
import logging.Logger as AppLogger

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ConsentManager(application: Application) : AdsConsentManager(application) {

    /**
     * Fetched on first use; every status check and log line below reads this same object.
     */
    val information by lazy { UserMessagingPlatform.getConsentInformation(application) }

    /**
     * Stops the load trace before showing, so the trace covers only the load; runCatching swallows
     * any exception from stop. onConsentFormShown runs right after show is called, not after the
     * form is dismissed.
     */
    private fun onFormLoaded(activity: Activity, startedFromUser: Boolean, trace: Trace, form: ConsentForm) {
        AppLogger.info("ConsentForm is ready")
        runCatching {
            trace.stop()
        }
        form.show(activity) { onFormDismissed(startedFromUser, it) }
        onConsentFormShown(startedFromUser)
    }

    /**
     * A dismiss error is only logged, and listeners are told only when the status is OBTAINED, so
     * closing the form while still REQUIRED notifies nobody.
     */
    private fun onFormDismissed(startedFromUser: Boolean, error: FormError?) {
        AppLogger.info("Form dismissed (status=${ information.describeStatus() }). Has error? $error")
        if (error != null) {
            AppLogger.info("Dismiss error ${ error.errorCode }: \"${ error.message }\"")
        }

        if (information.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            notifyConsentAnswer(startedFromUser)
        }
    }

    private fun onFormLoadFailed(error: FormError) {
        AppLogger.error("Form load failed (${ error.errorCode }) => \"${ error.message }\"")
    }

    /**
     * Returns at once when the status is NOT_REQUIRED. Otherwise it builds the record, falling
     * back to DefaultConsentConfig when consentConfig() is null, and saves before notifying;
     * apply() updates the in-memory preferences at once, so listeners already see the new values.
     */
    fun notifyConsentAnswer(startedFromUser: Boolean) {
        if (!isConsentApplicable()) return

        val currentProviders = providers()
        val currentProviderConfig = consentConfig() ?: DefaultConsentConfig
        val currentState = AdsConsentStateReader.readState(context())
        val answerInfo = ConsentRecord(currentState, canRequestAds(), currentProviders, information.describeStatus(), currentProviderConfig)

        // Only LIMITED_ADS sets the cookie flag; any other state removes the key.
        val limitedAds = currentState == AdsConsentState.LIMITED_ADS
        val now = System.currentTimeMillis()

        val preferences = PreferenceManager.getDefaultSharedPreferences(context())
        val editor = preferences.edit()
        editor.putLong("CMP_CONSENT_LAST_ANSWER_TIMESTAMP", now)
        editor.putCookieConsent(limitedAds)
        editor.apply()

        answerListeners().forEach { listener ->
            listener.onConsentResult(startedFromUser, answerInfo)
        }
    }

    /**
     * Both traces were started together in preload, and only the one matching the outcome is
     * stopped: REQUIRED counts as GDPR, and every other status, OBTAINED included, counts as not
     * GDPR.
     */
    private fun onConsentInfoUpdated(initTrace: Trace, initTraceNotGdpr: Trace) {
        AppLogger.info("Updated ConsentInfo (${ information.describeStatus() }, " +
                "isFormAvailable=${ information.isConsentFormAvailable })")

        val isGdpr = information.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
        runCatching {
            if (isGdpr) initTrace.stop()
            else initTraceNotGdpr.stop()
        }

        onPreloadFinished(true, isGdpr)
    }

    /**
     * Reports the failed preload first, then retries only for INTERNET_ERROR and TIME_OUT; other
     * codes end here.
     */
    private fun onConsentInfoUpdateFailed(activity: Activity, error: FormError) {
        AppLogger.error("Failed to update ConsentInfo: code=${ error.errorCode }  message=${ error.message }")

        onPreloadFinished(false, false)

        if (error.errorCode != FormError.ErrorCode.INTERNET_ERROR &&
            error.errorCode != FormError.ErrorCode.TIME_OUT) return

        // Retry later, a network issue may be solvable
        GlobalScope.launch {
            // GlobalScope is not cancelled with the activity, so the activity stays referenced
            // through the five-second wait; whether the retry reloads depends on what loadState()
            // returns by then.
            delay(5_000)
            preload(activity)
        }
    }

    override fun preload(activity: Activity) {
        // PRELOADING and FINISHED both skip the request, so a repeat call only logs; any other
        // state starts a new update.
        when (loadState()) {
            AdsConsentManager.LoadState.PRELOADING,
            AdsConsentManager.LoadState.FINISHED -> AppLogger.info("Preload consent was already called before")
            else -> {
                val traceForGdpr = Trace.create("CONSENT_INIT_FORM_GOOGLE_GDPR")
                val traceForNotGdpr = Trace.create("CONSENT_INIT_FORM_GOOGLE_NOT_GDPR")

                // createDebugSettings returns null for any input, so no debug settings are
                // applied.
                val debugFor: Boolean? = null

                val parameters = ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .setConsentDebugSettings(createDebugSettings(debugFor))
                    .build()
                val updateSuccessListener = ConsentInformation.OnConsentInfoUpdateSuccessListener { this.onConsentInfoUpdated(traceForGdpr, traceForNotGdpr) }
                val updateErrorListener = ConsentInformation.OnConsentInfoUpdateFailureListener { onConsentInfoUpdateFailed(activity, it) }
                AppLogger.info("Calling consent info update...")

                // Both traces start before the request because the callback decides which one to
                // stop.
                traceForGdpr.start()
                traceForNotGdpr.start()
                information.requestConsentInfoUpdate(activity, parameters, updateSuccessListener, updateErrorListener)
                onPreloadStarted()
            }
        }
    }

    /**
     * True only for NOT_REQUIRED and OBTAINED; UNKNOWN, REQUIRED and any other value give false.
     */
    override fun canRequestAds() = with (information.consentStatus) {
        this != ConsentInformation.ConsentStatus.UNKNOWN && (
                this == ConsentInformation.ConsentStatus.NOT_REQUIRED || (
                    this != ConsentInformation.ConsentStatus.REQUIRED && (
                        this == ConsentInformation.ConsentStatus.OBTAINED
                    )
                )
        )
    }
    /**
     * True for every status except NOT_REQUIRED, so UNKNOWN counts as applicable.
     */
    override fun isConsentApplicable() = with (information.consentStatus) {
        this == ConsentInformation.ConsentStatus.UNKNOWN || this != ConsentInformation.ConsentStatus.NOT_REQUIRED
    }
    /**
     * True for NOT_REQUIRED, REQUIRED and OBTAINED; false for UNKNOWN and any other value.
     */
    override fun isConsentStatusKnown() = with (information.consentStatus) {
        this != ConsentInformation.ConsentStatus.UNKNOWN && (
                this == ConsentInformation.ConsentStatus.NOT_REQUIRED ||
                this == ConsentInformation.ConsentStatus.REQUIRED ||
                this == ConsentInformation.ConsentStatus.OBTAINED
                )
    }
    /**
     * True for UNKNOWN and REQUIRED, so a status still unknown is treated as needing consent.
     */
    override fun isConsentRequired() = with (information.consentStatus) {
        this == ConsentInformation.ConsentStatus.UNKNOWN || (
                this != ConsentInformation.ConsentStatus.NOT_REQUIRED && this == ConsentInformation.ConsentStatus.REQUIRED
                )
    }

    override fun showConsentForm(activity: Activity, startedFromUser: Boolean) {
        // Returns early when either holds; the form loads only when it is available and consent
        // is not NOT_REQUIRED.
        if (!information.isConsentFormAvailable || information.consentStatus ==
            ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            AppLogger.info("Can't show consent form (either not available, or NOT_REQUIRED)")
            // Outside GDPR the app's own consent screen asks instead.
            activity.startActivity(NotGdprConsentActivity.createIntent(activity))
            return
        }

        // Stopped only in onFormLoaded, so a load failure leaves this trace running.
        val showFormTrace = FirebasePerformance.startTrace("CONSENT_SHOW_FORM_GOOGLE")
        AppLogger.info("Loading consent form...")
        UserMessagingPlatform.loadConsentForm(activity,
            createFormLoadListener(activity, startedFromUser, showFormTrace),
            { error -> onFormLoadFailed(error) }
        )
    }

    fun createFormLoadListener(activity: Activity, startedFromUser: Boolean, showFormTrace: Trace) =
        UserMessagingPlatform.OnConsentFormLoadSuccessListener { onFormLoaded(activity, startedFromUser, showFormTrace, it) }

    fun createDebugSettings(debugFor: Boolean?): ConsentDebugSettings? = null

    /**
     * Writes 0 under the key when the flag is true and removes the key otherwise.
     */
    fun SharedPreferences.Editor.putCookieConsent(hasConsent: Boolean) {
        if (hasConsent) putInt("gad_has_consent_for_cookies", 0)
        else remove("gad_has_consent_for_cookies")
    }

    /**
     * Gives readable names for the logs; an unrecognized status keeps its number after the prefix,
     * e.g. 5 logs as UKNOWN_5.
     */
    fun ConsentInformation.describeStatus() = when (consentStatus) {
        ConsentInformation.ConsentStatus.UNKNOWN -> "UNKNOWN"
        ConsentInformation.ConsentStatus.NOT_REQUIRED -> "NOT_REQUIRED"
        ConsentInformation.ConsentStatus.REQUIRED -> "REQUIRED"
        ConsentInformation.ConsentStatus.OBTAINED -> "OBTAINED"
        else -> "UKNOWN_$consentStatus"
    }
}

/*
 * Keeps the ads state in one object for the whole process: volatile flags plus the collaborators
 * that init stores. isEnabled turns true only after onAdsInitialized, and it turns false for good
 * after onPremiumUnlocked, because nothing here clears premium. isAdFlowReady also needs
 * onConsentReady. A registered AdsStateListener hears of these changes. The lifecycle and display
 * hooks do nothing, and the queries beside them return fixed answers.
 */
package ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.analytics.AnalyticsEvents
import consent.AdsConsent

/**
 * The app's ads state: whether ads are enabled, whether consent is ready, and the remote
 * configuration of the splash and content ads. No ad network is part of this build, so no
 * configuration is ever loaded and no ad is shown.
 */
object DebugFlags {

    class AdConfig(private val launches: Int, private val seconds: Int, val threshold: Int) {
        fun minLaunches() = launches
        fun minSeconds() = seconds
    }

    class PrivacyDialogConfig(val isEnabled: Boolean, val minSessions: Int)

    private var stateListener: AdsStateListener? = null
    private var application: Application? = null
    private var adsConsent: AdsConsent? = null
    private var analytics: AnalyticsEvents? = null

    /**
     * These flags are volatile so that a flag set on one thread is seen by reads on another
     * without locking.
     */
    @Volatile
    private var consentReady = false

    @Volatile
    private var adsInitialized = false

    @Volatile
    private var premium = false

    @Volatile
    private var showingFullscreenAd = false

    /** Splash ad thresholds; null while no remote ads configuration is loaded. */
    var config: AdConfig? = null
        private set

    /** Content ads thresholds; null while no remote ads configuration is loaded. */
    var contentAdsConfig: AdConfig? = null
        private set

    val isEnabled: Boolean get() = adsInitialized && !premium

    val hasContentAdsConfig: Boolean get() = contentAdsConfig != null

    val isAdFlowReady: Boolean get() = consentReady && isEnabled

    fun setStateListener(listener: AdsStateListener) {
        stateListener = listener
    }

    fun attach(application: Application) {
        this.application = application
    }

    /**
     * init also sets application, so calling attach first is not needed.
     */
    fun init(application: Application, adsConsent: AdsConsent, analytics: AnalyticsEvents, metaData: Bundle?, appKey: String) {
        this.application = application
        this.adsConsent = adsConsent
        this.analytics = analytics
    }

    fun onConsentReady() {
        consentReady = true
    }

    fun isReady(): Boolean = consentReady

    /**
     * Until init stores an AdsConsent, consent counts as pending.
     */
    fun hasPendingConsent(): Boolean = adsConsent?.isConsentPending() ?: true

    /**
     * The SDK start is recorded even when premium is set. isEnabled then stays false, and the
     * listener is not told that ads are enabled.
     */
    fun onAdsInitialized() {
        adsInitialized = true
        if (premium) return
        stateListener?.onAdsEnabled()
    }

    /**
     * Calls onAdsDisabled every time, even when premium was already set.
     */
    fun onPremiumUnlocked() {
        premium = true
        stateListener?.onAdsDisabled()
    }

    fun onAppStart() {}

    fun getPrivacyDialogConfig(): PrivacyDialogConfig? = null

    fun showPrivacyDialog(activity: Activity, fromUser: Boolean) {}

    fun isShowingFullscreenAd(): Boolean = showingFullscreenAd

    fun isAdActivity(activity: Activity): Boolean = false

    fun onCreated(activity: Activity) {}

    fun onStarted(activity: Activity, extras: Bundle?) {}

    fun onStopped() {}

    fun onDestroyed() {}

    fun showAd() {}

    fun showPrivacyPrompt(activity: Activity, fromUser: Boolean): Boolean = false
}

package app.application

import ads.DebugFlags
import adquality.AppHarbrSdk
import analytics.AnalyticsLogger
import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import appstate.ActivityLifecycleListener
import appstate.AppIdentity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.metrics.Trace
import consent.ConsentCallback
import consentlogs.ConsentLogs
import consentprefs.ConsentPreferences
import consentrecord.ConsentRecord
import consentresolver.AdsConsentResolver
import consentsync.ConsentSyncer
import deviceid.DeviceIdStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

abstract class BaseApplication : MultiDexApplication() {

    private var appStartTrace: Trace? = null

    abstract fun eventTracker(): AppEventTracker

    // Seconds after which a fullscreen ad activity is closed automatically
    protected abstract val adCloseTimeoutSeconds: Int

    protected abstract fun initFirebase()

    protected abstract fun loadRemoteConfig()

    protected abstract fun initConsent()

    protected abstract fun initAds()

    protected abstract fun showAppOpenAd(activity: Activity)

    override fun onCreate() {
        super.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleLogger())
        registerActivityLifecycleCallbacks(AdAutoCloser())
        registerAppOpenTracking()
        startBackgroundInit()
    }

    private fun startBackgroundInit() {
        // Each init step runs in its own coroutine, so they run in no fixed order and a failure in
        // one doesn't stop the others.
        GlobalScope.launch { initFirebase() }
        GlobalScope.launch { loadRemoteConfig() }
        GlobalScope.launch { initConsent() }
        GlobalScope.launch { initAds() }
    }

    // Starts the trace on the first created activity and drops it once no activity is started anymore
    protected fun trackAppStart(trace: Trace) {
        appStartTrace = trace
        val isFirstActivity = AtomicBoolean(true)
        val startedActivities = AtomicInteger(0)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleListener {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (isFirstActivity.getAndSet(false)) {
                    // The trace is started only by the first created activity. The getAndSet makes
                    // sure a later activity never starts it again.
                    appStartTrace!!.start()
                }
            }

            override fun onActivityStarted(activity: Activity) {
                startedActivities.incrementAndGet()
            }

            override fun onActivityStopped(activity: Activity) {
                // Drops the trace reference once the started count falls to zero. A stop with no
                // matching start takes the count below zero, which also counts as none started.
                if (startedActivities.decrementAndGet() <= 0) {
                    appStartTrace = null
                }
                // The listener unregisters on the first stop of any activity, so the trace start
                // and the reference drop only happen during that first visible stretch.
                unregisterActivityLifecycleCallbacks(this)
            }
        })
    }

    // Shows the app open ad when the app returns from the background
    private fun registerAppOpenTracking() {
        val foregroundActivities = AtomicInteger(0)
        // The flag starts as true, so the very first activity start after launch is also eligible
        // for an app open ad.
        val isWarmStart = AtomicBoolean(true)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleListener {
            override fun onActivityStarted(activity: Activity) {
                // The ad is shown only when the first activity becomes visible while isWarmStart
                // is still set and no fullscreen ad is showing. The getAndSet clears the flag, so
                // several activities starting together can show at most one ad.
                if (foregroundActivities.incrementAndGet() == 1 && isWarmStart.getAndSet(false) && !DebugFlags.isShowingFullscreenAd()) {
                    showAppOpenAd(activity)
                }
            }

            override fun onActivityStopped(activity: Activity) {
                // When no activity is visible any more, the flag is re-armed so the next return to
                // the foreground can show an app open ad again.
                if (foregroundActivities.decrementAndGet() <= 0) {
                    isWarmStart.set(true)
                }
            }
        })
    }

    protected fun storeInstallId() {
        runSafely {
            val installId = AppIdentity.getInstallId()
            DeviceIdStore.store(installId)
        }
    }

    protected fun logConsentRequested() {
        runSafely { ConsentLogs.logConsentRequested() }
    }

    // Maps the granted consent purposes onto the tracker's consent flags
    protected fun updateConsentMode() {
        runSafely {
            val resolver = AdsConsentResolver
            // Purposes count when granted by either consent or legitimate interest, and a
            // duplicate purpose in both sets counts once.
            val purposes = resolver.getPurposeConsents(this).union(resolver.getLegitimateInterests(this))
            val analyticsStorage = purposes.contains(1)
            // Ad user data needs purposes 1 and 7, and ad personalization needs purposes 3 and 4,
            // so missing either one of a pair leaves that flag false.
            val adUserData = purposes.contains(1) && purposes.contains(7)
            val adPersonalization = purposes.contains(3) && purposes.contains(4)
            val adStorage = purposes.contains(1)
            eventTracker().updateConsent(adStorage, analyticsStorage, adUserData, adPersonalization)
        }
    }

    protected val adsConsentCallback = object : ConsentCallback {
        override fun onConsentStarted(fromUser: Boolean) {}

        override fun onConsentCompleted(fromUser: Boolean, result: ConsentRecord) {
            DebugFlags.onConsentReady()
            AppHarbrSdk.configure(result.consentData)
        }

        override fun onConsentFailed(fromUser: Boolean) {}
    }

    protected val consentPreferencesCallback = object : ConsentCallback {
        override fun onConsentCompleted(fromUser: Boolean, result: ConsentRecord) {
            runSafely { ConsentPreferences.onConsentCompleted(this@BaseApplication, fromUser) }
        }

        override fun onConsentFailed(fromUser: Boolean) {
            runSafely { ConsentPreferences.onConsentFailed(this@BaseApplication, fromUser) }
        }
    }

    protected val deviceIdConsentCallback = object : ConsentCallback {
        override fun onConsentCompleted(fromUser: Boolean, result: ConsentRecord) {
            // The first argument is always true here, whatever the value of fromUser.
            runSafely { DeviceIdStore.onConsentCompleted(true, result.consentData) }
        }

        override fun onConsentFailed(fromUser: Boolean) {
            // A failure is sent to Crashlytics directly instead of going through runSafely.
            runCatching { DeviceIdStore.onConsentFailed(fromUser) }
                .exceptionOrNull()
                ?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        }
    }

    protected val analyticsConsentCallback = object : ConsentCallback {
        override fun onConsentCompleted(fromUser: Boolean, result: ConsentRecord) {
            runSafely { AnalyticsLogger.logConsentResult(this@BaseApplication, true, result.canRequestAds, result.consentData) }
        }

        override fun onConsentFailed(fromUser: Boolean) {}
    }

    protected val consentSyncCallback = object : ConsentCallback {
        override fun onConsentCompleted(fromUser: Boolean, result: ConsentRecord) {
            // Syncing runs off the callback's thread so the consent flow doesn't wait for it.
            GlobalScope.launch {
                runSafely { ConsentSyncer.syncStatus(this@BaseApplication, result.status) }
            }
        }

        override fun onConsentFailed(fromUser: Boolean) {
            GlobalScope.launch {
                runSafely { ConsentSyncer.syncFailure(this@BaseApplication, fromUser) }
            }
        }
    }

    protected val consentLogsCallback = object : ConsentCallback {
        override fun onConsentCompleted(fromUser: Boolean, result: ConsentRecord) {
            // The value is read outside runSafely, so an exception from reading it isn't caught
            // there.
            val canRequestAds = result.canRequestAds
            runSafely { ConsentLogs.logConsentResult(canRequestAds) }
        }

        override fun onConsentFailed(fromUser: Boolean) {
            runSafely { ConsentLogs.logConsentError(fromUser) }
        }
    }

    // Finishes a fullscreen ad activity after the configured timeout and reports how it was closed
    inner class AdAutoCloser : ActivityLifecycleListener {

        @Volatile
        private var closeJob: Job? = null
        private val isTracking = AtomicBoolean(false)
        val closedByTimer = AtomicBoolean(false)

        private fun cancelCloseJob() {
            if (closeJob == null) {
                return
            }
            closeJob?.cancel()
            closeJob = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (!DebugFlags.isAdActivity(activity)) {
                return
            }
            val timeoutSeconds = adCloseTimeoutSeconds
            // Timeouts under five seconds turn off auto-closing. isTracking is cleared so the
            // destroy callback reports nothing for this ad.
            if (timeoutSeconds < 5) {
                isTracking.set(false)
                return
            }
            isTracking.set(true)
            // The flag is reset for each new ad activity so a previous timer close isn't reported
            // for this one.
            closedByTimer.set(false)
            eventTracker().onAdTimerStarted()
            // The finish call runs on the main dispatcher because it touches the activity.
            // Example: a 30 second timeout waits 30000 ms.
            closeJob = GlobalScope.launch(Dispatchers.Main) {
                delay(timeoutSeconds * 1000L)
                // Stops here if the job was cancelled during the delay, for example because the ad
                // was already destroyed.
                ensureActive()
                runSafely {
                    // The timer is credited with the close only when it actually finishes a live
                    // activity. If the user already closed it, this counts as a user close.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        closedByTimer.set(true)
                        activity.finish()
                    }
                }
                cancelCloseJob()
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (!DebugFlags.isAdActivity(activity)) {
                return
            }
            if (!isTracking.get()) {
                return
            }
            // Cancelling first prevents a pending timer from calling finish on an activity that is
            // already gone.
            cancelCloseJob()
            // The ad counts as user-closed unless the timer performed the finish.
            if (closedByTimer.get()) {
                eventTracker().onAdClosedByTimer()
            } else {
                eventTracker().onAdClosedByUser()
            }
        }
    }

    class LifecycleLogger : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) { FirebaseCrashlytics.getInstance().log("Lifecycle app created") }
        override fun onResume(owner: LifecycleOwner) { FirebaseCrashlytics.getInstance().log("Lifecycle app resumed (foreground)") }
        override fun onPause(owner: LifecycleOwner) { FirebaseCrashlytics.getInstance().log("Lifecycle app paused (background)") }
    }
}

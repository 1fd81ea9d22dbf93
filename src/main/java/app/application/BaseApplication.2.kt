package app.application

import adunits.AdUnitProvider
import app.ads.consent.AdConsent
import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.crashlytics.FirebaseCrashlytics
import consent.ConsentCallback
import consentdata.ConsentRecord
import consent.ConsentUpdater
import debug.DebugFlags
import errors.ErrorReporter
import favorites.FavoritesRepository
import favorites.FavoritesRepositoryImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import report.ReportHelper
import tracking.TrackingHelper
import upload.UploadHelper
import java.util.concurrent.atomic.AtomicBoolean

open class BaseApplication : Application() {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope and with it every
     * other integration still running.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val startStage = AtomicBoolean(false)
    /**
     * Created on first access, which may come from a background coroutine in startIntegrations
     * rather than the main thread.
     */
    val gamesRepo: FavoritesRepository by lazy { FavoritesRepositoryImpl.getInstance(this) }

    override fun onCreate() {
        super.onCreate()
        // The observer is registered on the process lifecycle, so onStart fires each time the
        // whole app comes to the foreground, not per activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                DebugFlags.onAppStart()
            }
        })
    }

    // Starts every integration once, each step in its own coroutine
    fun startIntegrations(consentGranted: Boolean, consentString: String) {
        // compareAndSet lets only the first caller through, so a later call with different consent
        // values is ignored rather than re-applied.
        if (startStage.compareAndSet(false, true)) {
            // Each step runs in its own child coroutine, so a slow or failing step does not hold
            // back the others and no order among them is guaranteed.
            appScope.launch {
                launch { startErrorReporter() }
                launch { startAdConsent() }
                launch { refreshFavorites() }
                launch { syncFavorites() }
                launch { updateConsent(consentGranted, consentString) }
                launch { startReports() }
                launch { startAdUnits() }
            }
        }
    }

    private fun startErrorReporter() {
        runSafely(ResetAction)
    }

    private fun startAdConsent() {
        runSafely(StopAction)
    }

    private fun refreshFavorites() {
        // This launches a second coroutine in appScope, so the step returns before the refresh
        // finishes and a refresh failure is not caught by runSafely.
        appScope.launch { gamesRepo.refresh() }
    }

    private fun syncFavorites() {
        // Like refreshFavorites, the sync runs detached in appScope and its failures are not
        // routed through runSafely.
        appScope.launch { gamesRepo.sync() }
    }

    private fun updateConsent(granted: Boolean, consentString: String) {
        runSafely(UpdateConsentAction(granted, consentString))
    }

    private fun startReports() {
        runSafely(ReportDefaultAction)
    }

    private fun startAdUnits() {
        runSafely(ConsentDefaultAction)
    }

    object ReportDefaultAction : () -> Unit {
        override fun invoke() {
            ReportHelper.onConsentResult()
        }
    }

    class ReportErrorAction(private val record: ConsentRecord) : () -> Unit {
        override fun invoke() {
            ErrorReporter.onConsentResult(true, record.consentString)
        }
    }

    class ConsentApplyAction(
        private val granted: Boolean
    ) : () -> Unit {
        override fun invoke() {
            AdUnitProvider.onConsentChanged(granted)
        }
    }

    class TrackingResultAction(
                                private val record: ConsentRecord
                              ) : () -> Unit {
        override fun invoke() {
            TrackingHelper.onConsentResult(true, record.consentString)
        }
    }

    class TrackingEnableAction(private val granted: Boolean) : () -> Unit {
        override fun invoke() {
            TrackingHelper.onConsentChanged(granted)
        }
    }

    object ConsentDefaultAction : () -> Unit {
        override fun invoke() {
            AdUnitProvider.onConsentResult()
        }
    }

    object StopAction : () -> Unit {
        override fun invoke() {
            AdConsent.init()
        }
    }
    
    class UpdateConsentAction(
        private val granted: Boolean,
        private val tcString: String
    ) : () -> Unit {
        override fun invoke() {
            ConsentUpdater.setConsent(granted, tcString)
        }
    }
    class UploadResultAction(
        private val app: BaseApplication,
        private val record: ConsentRecord
    ) : () -> Unit {
        override fun invoke() {
            UploadHelper.onConsentResult(app, record.consentData)
        }
    }

    class StartAction(
        private val record: ConsentRecord
    ) : () -> Unit {
        override fun invoke() {
            ConsentUpdater.updateTcString(true, record.consentString)
        }
    }

    object ResetAction: () -> Unit{
        override fun invoke() {
            ErrorReporter.start()
        }

    }

     /**
      * Consent callbacks that forward results to ReportHelper; any failure is recorded to
      * Crashlytics instead of reaching the caller.
      */
     class ReportListener : ConsentCallback {
            override fun onConsentResult(granted: Boolean, result: ConsentRecord) {
                runSafely(ReportDefaultAction)
            }

            override fun onConsentChanged(granted: Boolean) {
                // Same effect as runSafely, written inline.
                try {
                    ReportHelper.onConsentChanged()
                } catch (t: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            }
        }



    /**
     * Passes the consent string from each result to TrackingHelper and forwards consent changes,
     * both guarded by runSafely.
     */
    class TrackingListener : ConsentCallback {
            override fun onConsentResult(granted: Boolean, result: ConsentRecord) {
                runSafely(TrackingResultAction(result))
            }

            override fun onConsentChanged(granted: Boolean) {
                runSafely(TrackingEnableAction(granted))
            }
        }


    /**
     * Forwards consent results and changes to ErrorReporter, recording any failure to Crashlytics.
     */
    class ReportErrorListener : ConsentCallback {
            override fun onConsentResult(granted: Boolean, result: ConsentRecord) {
                runSafely(ReportErrorAction(result))
            }

            override fun onConsentChanged(granted: Boolean) {
                try {
                    ErrorReporter.onConsentChanged(granted)
                } catch (t: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            }
   }

    /**
     * Applies consent changes to AdUnitProvider; a result only triggers its default handling and
     * ignores the granted flag and record.
     */
    class ConsentListenerA : ConsentCallback {
        override fun onConsentResult(granted: Boolean, result: ConsentRecord) {
            runSafely(ConsentDefaultAction)
        }
        override fun onConsentChanged(granted: Boolean) {
            runSafely(ConsentApplyAction(granted))
        }

    }
}

/*
 * Shows a splash screen and forwards to MainActivity once two conditions hold: the presenter has
 * reported its task finished, and the activity is resumed. Each of the two events sets its own
 * flag and calls openMainActivity, so whichever comes last performs the hand-off. The hand-off
 * passes on the launching intent's data and extras. Before forwarding, it may try one prompt
 * through DebugFlags. A performance trace runs from onCreate until the hand-off or onStop. It also
 * records notification-click analytics, applies saved settings and asks for notification
 * permission once on newer Android.
 */
package com.tordato.countryradios.screens.splash

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import analytics2.Analytics
import app.application.BaseApplication
import app.databinding.ImageTextBinding
import app.settings.AppHelpers
import app.settings.SettingApplier
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.notifications.recentcontent.RecentContentNotifier
import com.tordato.countryradios.screens.main.MainActivity
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import ads.DebugFlags
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicReference

class SplashActivity : AppCompatActivity(), SplashPresenter.SplashView {

    /**
     * Created in onCreate and cleared in onDestroy; onStart and onStop dereference it with !!, so
     * they rely on running between those two.
     */
    private var presenter: SplashPresenter? = null
    private lateinit var binding: ImageTextBinding

    /**
     * Set by the presenter callback and never reset, so a finished task stays finished across
     * pause and resume.
     */
    private var taskFinished: Boolean = false
    private var shouldOpenMainActivity: Boolean = false
    /**
     * True when the activity is recreated from saved state; the lifecycle observer then skips
     * maybeShowAd.
     */
    private var wasRestored: Boolean = false
    /**
     * Once set, later calls to openMainActivity skip tryShowSplashAd and go straight to
     * MainActivity.
     */
    private var adShown: Boolean = false

    /**
     * Cleared with set(null) or getAndSet(null), so stop() is called on a given trace at most
     * once.
     */
    private val splashTrace = AtomicReference<Trace?>(null)

    /**
     * The observer is added only while ads consent is not yet gathered, and it relays lifecycle
     * events to DebugFlags.
     */
    private fun registerLifecycleObserver() {
        val adsConsent = BaseApplication.getInstance().adsConsent
        if (adsConsent.isConsentGathered) return

        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                DebugFlags.onCreated(this@SplashActivity)
                if (!wasRestored) maybeShowAd()
            }

            override fun onStart(owner: LifecycleOwner) {
                DebugFlags.onStarted(this@SplashActivity, null)
            }

            override fun onStop(owner: LifecycleOwner) {
                DebugFlags.onStopped()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                DebugFlags.onDestroyed()
            }
        })
    }

    /**
     * For example, if the task finishes while the activity is paused, this returns false; the
     * later onResume sets the flag and calls openMainActivity again.
     */
    private fun canOpenMain(): Boolean {
        if (!shouldOpenMainActivity) {
            Logger.log("mShouldOpenMainActivity is false")
            return false
        }
        if (!taskFinished) {
            Logger.log("task did not finish yet")
            return false
        }
        return true
    }

    override fun onTaskFinished() {
        taskFinished = true
        openMainActivity()
    }

    /**
     * Returns without showing anything when the ad flow is not ready or no config exists. With
     * minLaunches 3 and a session count of 5, the ad shows even if too few seconds have passed.
     */
    private fun maybeShowAd() {
        if (!DebugFlags.isAdFlowReady) return
        val count = BaseApplication.getInstance().appUsageTracker.sessionCount
        val seconds = AppHelpers.currentTimeSeconds() - BaseApplication.getInstance().appUsageTracker.installTime
        val cfg = DebugFlags.config ?: return
        // The session count is checked against the launch threshold and the seconds since the
        // tracker's install time against the seconds threshold; either one being met shows the ad.
        if (count >= cfg.minLaunches() || seconds >= cfg.minSeconds()) {
            DebugFlags.showAd()
        }
    }

    /**
     * When a prompt is shown, this returns without starting MainActivity and drops the trace
     * without stopping it. A later call, such as the next onResume, then proceeds because adShown
     * is true.
     */
    private fun openMainActivity() {
        if (!canOpenMain()) return

        if (!adShown) {
            val splashShown = tryShowSplashAd()
            if (splashShown) {
                splashTrace.set(null)
                adShown = true
                return
            }
        }

        val data: Uri? = intent?.data
        val extras: Bundle? = intent?.extras

        val mainIntent = Intent(this, MainActivity::class.java)

        data?.let { mainIntent.data = it }
        extras?.let { mainIntent.putExtras(it) }

        // Errors from stopping the trace are swallowed so that navigation still happens.
        try {
            splashTrace.getAndSet(null)?.stop()
        } catch (t: Throwable) {
        }

        startActivity(mainIntent)
        // Finishing removes the splash screen from the back stack, so Back from MainActivity does
        // not return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Touch the decor view before the activity is set up
        window.decorView

        super.onCreate(savedInstanceState)

        binding = ImageTextBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Analytics.trackEvent("Splash")

        handleRecentContentIntent()

        wasRestored = savedInstanceState != null

        presenter = SplashPresenter(
            this,
            BaseApplication.getInstance(),
            CountryRadiosApplication.getInstance().uiRemoteConfig
        )

        try {
            // If starting the trace fails, the reference stays null and the later stop is skipped.
            splashTrace.set(FirebasePerformance.startTrace("SPLASH_DURATION_NO_ADS"))
        } catch (_: Throwable) { }

        SettingApplier.applySavedPreference(this@SplashActivity)
        registerLifecycleObserver()

        Analytics.detachView(binding.iconView)
        Analytics.detachView(binding.titleView)

        requestNotificationPermission()
    }

    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // already allowed?
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) return

        // The stored flag is read on the IO dispatcher. It is written as true right after the
        // request, whatever the user answers, so the prompt is not repeated on later launches.
        lifecycleScope.launchWhenCreated {
            val alreadyAskedOnce = withContext(Dispatchers.IO) {
                prefs.getBoolean("splash_asked_notifications_once", false)
            }
            if (!alreadyAskedOnce) {
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1365)

                launch(Dispatchers.IO) {
                    prefs.edit {
                        putBoolean("splash_asked_notifications_once", true)
                    }
                }
            }
        }
    }

    private fun handleRecentContentIntent() {

        // A missing extra yields 0, which counts as no item click; only then is the listen flag
        // checked.
        val pos = intent?.getIntExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0) ?: 0

        if (pos != 0) {
            RecentContentNotifier.cancelNotification(this)
            BaseApplication.getInstance().analyticsManager.onClickedSuggestionsNotificationPlayable(pos)
        } else {
            if (intent?.getBooleanExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", false) == true) {
                BaseApplication.getInstance().analyticsManager.onClickedSuggestionsNotificationListen()
            }
        }
    }

    /**
     * These builders put the extras that handleRecentContentIntent reads back when the splash
     * screen starts.
     */
    companion object IntentFactory {
        fun newIntent(context: Context): Intent {
            return Intent(context, SplashActivity::class.java)
        }

        fun newClickIntent(context: Context): Intent {
            return Intent(context, SplashActivity::class.java).apply {
                putExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", true)
            }
        }

        fun newItemIntent(context: Context, deeplinkUri: Uri, position: Int): Intent {
            return Intent(context, SplashActivity::class.java).apply {
                putExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", position)
                // The URI becomes the intent data, which openMainActivity copies onto the
                // MainActivity intent.
                data = deeplinkUri
            }
        }
    }

    /**
     * Only the session-count threshold is checked here, unlike maybeShowAd. The result of the
     * DebugFlags call decides whether navigation waits.
     */
    private fun tryShowSplashAd(): Boolean {
        val count = BaseApplication.getInstance().appUsageTracker.sessionCount
        val cfg = DebugFlags.config ?: return false
        if (count >= cfg.minLaunches()) {
            return DebugFlags.showPrivacyPrompt(this, false)
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter = null
    }

    override fun onPause() {
        super.onPause()
        // Cleared so that a task finishing while the activity is paused does not navigate away.
        shouldOpenMainActivity = false
    }

    override fun onResume() {
        super.onResume()
        shouldOpenMainActivity = true
        openMainActivity()
    }

    override fun onStart() {
        super.onStart()
        presenter!!.start()
    }

    override fun onStop() {
        super.onStop()
        presenter!!.cancelPendingRequests()
        // The trace is dropped without stopping, so time spent in the background is not reported.
        splashTrace.set(null)
    }
}

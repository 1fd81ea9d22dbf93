/*
 * Checks how BradaNiaWrapper gates the SDK's manifest components on a remote config flag.
 * turnOffBradaniaReceivers disables every entry of sdkComponents; with no flag, init leaves them
 * off, and with the flag served as "true", the app's normal start path turns them back on and
 * starts the SDK. states reads the current enabled setting of every component into a set, so a
 * one-element set means all share that state.
 */
package com.tordato.bradania.wrapper

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import app.application.BaseApplication
import androidx.room.MultiInstanceInvalidationService
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.screens.splash.SplashActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BradaNiaWrapperTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A lambda, so each call reads the package manager afresh.
     */
    private val states = { BradaNiaWrapper.sdkComponents.map { app.packageManager.getComponentEnabledSetting(ComponentName(app, it)) }.toSet() }

    @Test
    fun unsetFlagLeavesTheSdkComponentsOff() {
        BradaNiaWrapper.turnOffBradaniaReceivers(app)
        assertEquals(setOf(PackageManager.COMPONENT_ENABLED_STATE_DISABLED), states())

        // No remote or default value for the flag: init neither enables nor starts anything.
        assertNull(BradaNiaWrapper.remoteShouldInitSdk())
        BradaNiaWrapper.init(app)
        assertEquals(setOf(PackageManager.COMPONENT_ENABLED_STATE_DISABLED), states())
    }

    @Test
    fun servedFlagStartsTheSdkFromTheAppStart() {
        BradaNiaWrapper.turnOffBradaniaReceivers(app)
        // serve sets the values that fetchAndActivate below activates; the finally block serves an
        // empty map and activates it again so the flag does not reach other tests.
        FirebaseRemoteConfig.serve(mapOf("INIT_BRADANIA_SDK" to "true"))
        try {
            // The flag was activated by an earlier start's fetch; the next start runs the
            // Application's start flow, whose first activity brings consent, after which the
            // third-party SDKs start.
            FirebaseRemoteConfig.getInstance().fetchAndActivate()
            // The SDK's Room database binds Room's invalidation service, which runs in-process here.
            val invalidation = ComponentName(app, MultiInstanceInvalidationService::class.java)
            val service = Robolectric.buildService(MultiInstanceInvalidationService::class.java).create().get()
            // Without this binder the bind to that component would get no service.
            shadowOf(app).setComponentNameAndServiceForBindService(invalidation, service.onBind(Intent().setComponent(invalidation)))
            (app as BaseApplication).initActivityLifecycle()
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            // The wrapper re-enables the SDK's components and starts it; the SDK's start enables
            // its boot receiver when it schedules its alarm.
            val boot = ComponentName(app, "com.bradania.android.sdk.BroadcastReceivers.BootReceiver")
            var rounds = 0
            // At most about 300 rounds, each advancing the main looper 200 ms and sleeping 100 ms
            // of real time for the SDK's background work, so roughly 30 s of waiting.
            while (app.packageManager.getComponentEnabledSetting(boot) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED && rounds++ < 300) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                Thread.sleep(100)
            }
            // No SDK component may still be disabled; some may be back at the default state rather
            // than enabled.
            assertFalse(PackageManager.COMPONENT_ENABLED_STATE_DISABLED in states())
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(boot))
        } finally {
            FirebaseRemoteConfig.serve(emptyMap())
            FirebaseRemoteConfig.getInstance().fetchAndActivate()
        }
    }
}

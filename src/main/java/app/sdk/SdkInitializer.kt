/*
 * Starts the Weplan SDK only when the client ID and secret are non-blank and the user consents.
 * applyState reads consent off the main thread. If fine-location permission is already granted, it
 * initializes at once. Otherwise it registers a process lifecycle observer that rechecks on each
 * resume until consent and permission are both present. isActive reports whether the current
 * process is the SDK's own process.
 */
package app.sdk

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.zalrobex.weplansdk.WeplanSdk
import com.zalrobex.weplansdk.WeplanSdkCallback
import com.zalrobex.weplansdk.init.WeplanSdkException

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import logging.Logger

class SdkInitializer(
    private val application: Application,
    private val clientId: String,
    private val clientSecret: String,
    private val getUserConsent: () -> Boolean
) : SdkController {

    override fun applyState() {
        // A blank ID or secret means no SDK work at all, not even a consent lookup.
        if (!hasValidCredentials()) return

        GlobalScope.launch {
            // getUserConsent may block, so it runs on the IO dispatcher.
            val userConsents = withContext(Dispatchers.IO) {
                getUserConsent()
            }
            if (!userConsents) return@launch

            if (hasLocationPermission()) {
                initSdk()
            } else {
                // Lifecycle observers must be added on the main thread, hence the switch to
                // Dispatchers.Main.
                launch(Dispatchers.Main) { observeLifecycle() }
            }
        }
    }

    override fun isActive(): Boolean {
        return hasValidCredentials() && WeplanSdk.isSdkProcess(application)
    }

    private fun initSdk() {
        if (!hasValidCredentials()) return

        // Any Throwable from the builder is logged and swallowed, so a failed init leaves the app
        // running. Asynchronous failures arrive through onSdkError instead.
        try {
            WeplanSdk.withContext(application)
                .withClientId(clientId)
                .withClientSecret(clientSecret)
                .listening(object : WeplanSdkCallback {
                    override fun onSdkError(sdkException: WeplanSdkException) {
                        Logger.error("Weplan init error => $sdkException")
                    }

                    override fun onSdkInit() {
                        Logger.debug("Weplan init success")
                    }
                })
                .enable()

        } catch (e: Throwable) {
            Logger.error("Weplan init error")
        }
    }

    private fun hasValidCredentials(): Boolean  = clientId.isNotBlank() && clientSecret.isNotBlank()

    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    }

    private fun observeLifecycle() {
        // Waits for the app to resume with consent and location permission, then initializes the SDK once.
        val isAlreadyInitialized = AtomicBoolean(false)
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val observer = object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                val currentObserver = this
                owner.lifecycleScope.launch {
                    val userConsents = withContext(Dispatchers.IO) {
                        getUserConsent()
                    }

                    // Consent and permission are rechecked on every resume, since either may have
                    // changed while the app was in the background.
                    if (isAlreadyInitialized.get() || !userConsents || !hasLocationPermission()) return@launch

                    // The flag is set before launching init, so a later resume that reaches this
                    // check sees it and returns.
                    isAlreadyInitialized.set(true)
                    GlobalScope.launch(Dispatchers.IO) {
                        initSdk()
                    }
                    // Removing the observer stops further consent lookups once init has been
                    // started.
                    lifecycle.removeObserver(currentObserver)
                }
            }
        }
        lifecycle.addObserver(observer)
    }
}

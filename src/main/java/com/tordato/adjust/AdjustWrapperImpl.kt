/*
 * Starts the Adjust SDK for the application and forwards ad revenue and in-app purchase revenue to
 * it. onCreate builds the config and picks sandbox or production from the flag, with debug logging
 * in sandbox. It then registers activity callbacks that call Adjust.onResume and Adjust.onPause
 * and pass any thrown error to the supplied reporter. Revenue arrives in micros and is divided by
 * one million before tracking. Purchases are sent only for SKUs that map to a non-blank event
 * token.
 */
package com.tordato.adjust

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import timber.log.Timber

object AdjustWrapperImpl :
    AdjustWrapper {
    override fun onCreate(application: Application, appToken: String, mainProcessName: String, sandbox: Boolean, activityCrashReporter: (Throwable) -> Unit) {

        // With a blank token this method neither starts Adjust nor registers lifecycle callbacks.
        if (appToken.isBlank())
            return

        val environment = when {
            sandbox -> AdjustConfig.ENVIRONMENT_SANDBOX
            else -> AdjustConfig.ENVIRONMENT_PRODUCTION
        }
        val config = AdjustConfig(
            application,
            appToken,
            environment
        )

        config.setProcessName(mainProcessName)

        if (sandbox)
            config.setLogLevel(LogLevel.DEBUG)

        Adjust.onCreate(config)
        // Every activity's resume and pause reach Adjust through these callbacks, which are
        // registered only after Adjust.onCreate has run.
        application.registerActivityLifecycleCallbacks(getLifecycleCallbacks(activityCrashReporter))
    }

    fun getLifecycleCallbacks(activityCrashReporter: (Throwable) -> Unit)= object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityResumed(activity: Activity) {
            // runCatching stops an Adjust failure from escaping the lifecycle callback, and the
            // exception is handed to activityCrashReporter instead.
            runCatching {
                Adjust.onResume()
            }.onFailure(activityCrashReporter)
        }

        override fun onActivityPaused(activity: Activity) {
            runCatching {
                Adjust.onPause()
            }.onFailure(activityCrashReporter)
        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }
    }

    override fun reportAdmobAdsPaidEvent(micros: Long, currencyCode: String) {
        val adRevenue = AdjustAdRevenue("admob_sdk")
        // Micros are converted to currency units, so 1_500_000 micros becomes 1.5.
        adRevenue.setRevenue(micros / 1_000_000.0, currencyCode)
        Adjust.trackAdRevenue(adRevenue)

    }

    override fun reportInAppPurchased(sku: String, micros: Long, currencyCode: String) {
        val eventToken = mapSkuToAdjustEvent(sku)
        // Unmapped SKUs get an empty token and are logged and dropped; for example,
        // pro_upgrade_sale is ignored.
        if (eventToken.isBlank()) {
            Timber.w("SKU $sku not supported, ignoring event")
            return
        }
        val event = AdjustEvent(eventToken)
        event.setRevenue(micros / 1_000_000.0, currencyCode)
        Adjust.trackEvent(event)
    }

    fun mapSkuToAdjustEvent(sku: String): String {
        Timber.d("Converting SKU $sku to event token")
        // Only pro_upgrade has a token, and every other SKU maps to the empty string.
        return when (sku) {
            "pro_upgrade" -> "os8ops"
            else -> ""
        }
    }
}

/*
 * Contract for the attribution tool: one onCreate start-up call, then revenue reports for paid ads
 * and for purchases, each an amount in micros with a currency code.
 */
package com.tordato.adjust

import android.app.Application

/**
 * The app's use of Adjust: start-up and the revenue reports.
 */
interface AdjustWrapper {
    fun onCreate(application: Application, appToken: String, mainProcessName: String, sandbox: Boolean, activityCrashReporter: (Throwable) -> Unit)

    fun reportAdmobAdsPaidEvent(micros: Long, currencyCode: String)

    fun reportInAppPurchased(sku: String, micros: Long, currencyCode: String)
}

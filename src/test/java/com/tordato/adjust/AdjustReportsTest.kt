/*
 * Checks that a paid ad event given to BaseApplication.onPaidEvent is passed on to the revenue
 * tracking behind AdjustFactory. A logger that keeps only formatted warnings is installed around
 * the call; since that SDK was never started, the one warning it logs shows the call arrived.
 */
package com.tordato.adjust

import ads.RevenueSource
import ads.RevenueValue
import app.application.BaseApplication
import com.adjust.sdk.AdjustFactory
import com.adjust.sdk.ILogger
import com.adjust.sdk.LogLevel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdjustReportsTest {

    @Test
    fun paidAdEventsReachAdjustWhichTheBlankTokenKeptOff() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        val told = mutableListOf<String>()
        AdjustFactory.setLogger(object : ILogger {
            override fun setLogLevel(level: LogLevel?, isProductionEnvironment: Boolean) {}
            override fun setLogLevelString(level: String?, isProductionEnvironment: Boolean) {}
            override fun verbose(message: String, vararg parameters: Any?) {}
            override fun debug(message: String, vararg parameters: Any?) {}
            override fun info(message: String, vararg parameters: Any?) {}
            // message.format applies the varargs as String.format does, so the kept text is the
            // final message.
            override fun warn(message: String, vararg parameters: Any?) { told += message.format(*parameters) }
            override fun warnInProduction(message: String, vararg parameters: Any?) {}
            override fun error(message: String, vararg parameters: Any?) {}
            override fun Assert(message: String, vararg parameters: Any?) {}
            override fun lockLogLevel() {}
        })
        try {
            app.onPaidEvent(RevenueSource.BANNER, RevenueValue(0.25, "EUR"))
        } finally {
            // Resetting in finally keeps this logger from catching warnings in later tests, even
            // if the call throws.
            AdjustFactory.setLogger(null)
        }
        // Exactly one warning: the event reached revenue tracking once and nothing else warned.
        assertEquals(listOf("Adjust not initialized, can't perform trackAdRevenue"), told)
    }
}

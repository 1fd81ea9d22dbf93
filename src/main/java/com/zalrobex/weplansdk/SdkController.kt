/*
 * SdkControllerProvider gives out a SamplingWindowController built on the application context. The
 * controller ties the end of a window to the SamplingEventBus singleton.
 */
package com.zalrobex.weplansdk

import android.content.Context

/** Runs one sampling window. */
interface SdkController {
    /** Calls [onStart] when the window opens and [onFinish] once it has closed. */
    fun start(onStart: () -> Unit, onFinish: () -> Unit)
}

object SdkControllerProvider {

    fun get(context: Context): SdkController = SamplingWindowController(context.applicationContext)

    /**
     * A window opens only while the SDK is enabled and closes on the next [SamplingEvent.End];
     * with the SDK disabled it finishes at once.
     */
    private class SamplingWindowController(private val context: Context) : SdkController {
        override fun start(onStart: () -> Unit, onFinish: () -> Unit) {
            // When the SDK is disabled, only onFinish is called; onStart never runs.
            if (!WeplanSdk.isEnabled(context)) {
                onFinish()
                return
            }
            val dispatcher = SamplingEventBus.instance.dispatcher
            // Written as an object rather than a lambda so that this refers to the listener itself
            // and it can remove itself. Start events are ignored.
            val endListener = object : (SamplingEvent) -> Unit {
                override fun invoke(event: SamplingEvent) {
                    if (event == SamplingEvent.End) {
                        // Removing the listener first means a later End cannot call onFinish again
                        // for this window.
                        dispatcher.removeListener(this)
                        onFinish()
                    }
                }
            }
            // Registered before onStart, so an End that is sent during onStart is still caught.
            dispatcher.addListener(endListener)
            onStart()
        }
    }
}

/*
 * init keeps the SDK's analytics instance after its first lookup. sendAnalytics uses that
 * instance, or fetches one without keeping it if init wasn't run, and calls onSent right after
 * logging. invoke runs both in order with an empty callback.
 */
package com.zalrobex.weplansdk

import android.content.Context

/** Sends the SDK's heartbeat: an analytics event telling that the SDK is installed and alive. */
object HeartbeatTrigger {

    private const val EVENT_HEARTBEAT = "heartbeat"

    @Volatile
    private var analytics: SdkAnalytics? = null

    fun init(context: Context) {
        if (analytics == null) analytics = SdkAccessor.get(context).analytics()
    }

    fun sendAnalytics(context: Context, onSent: () -> Unit) {
        (analytics ?: SdkAccessor.get(context).analytics()).logEvent(EVENT_HEARTBEAT)
        onSent()
    }

    operator fun invoke(context: Context) {
        init(context)
        sendAnalytics(context) {}
    }
}

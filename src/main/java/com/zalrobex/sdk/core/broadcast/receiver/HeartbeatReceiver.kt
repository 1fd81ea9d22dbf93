/*
 * Sends heartbeat and user-consent events inside the host app as broadcasts and handles them when
 * they arrive. The companion builds an explicit intent for HeartbeatReceiver, limits it to this
 * package, stores an integer "eventType" extra and broadcasts it. onReceive reads that extra back
 * into an EventType inside doAsync. A heartbeat runs HeartbeatTrigger, and a consent event updates
 * the SDK permission component's consent state. Codes that don't match an event do nothing, and
 * exceptions are logged, not rethrown.
 */
package com.zalrobex.sdk.core.broadcast.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.ConsentEventType
import com.zalrobex.weplansdk.HeartbeatTrigger
import com.zalrobex.weplansdk.SdkAccessor

@SuppressLint("UnsafeProtectedBroadcastReceiver")
internal class HeartbeatReceiver: BroadcastReceiver() {

    companion object HeartbeatSender {

        /**
         * The action string contains the app's package name, so each host application gets its own
         * action.
         */
        private fun Context.buildIntent(): Intent {
            return Intent(this, HeartbeatReceiver::class.java)
                .setAction("${applicationInfo.packageName}.zalrobex.weplansdk.heartbeatReceiver")
        }

        fun sendConsentShow(context: Context) {
            context.buildIntent().apply {
                // Setting the package limits delivery to components of this application.
                `package` = context.packageName
                putExtra("eventType", EventType.UserConsentShow.code)
            }
                .also {
                    context.sendBroadcast(it)
                }
        }

        fun sendConsentShowAgain(context: Context) {
            context.buildIntent().apply {
                `package` = context.packageName
                putExtra("eventType", EventType.UserConsentShow.code)
            }
                .also {
                    context.sendBroadcast(it)
                }
        }

        fun sendHeartbeat(context: Context) {
            context.buildIntent().apply {
                `package` = context.packageName
                putExtra("eventType", EventType.Heartbeat.code)
            }
                .also {
                    context.sendBroadcast(it)
                }
        }
    }

    private fun Intent.toEventType(): EventType {
        // A missing extra falls back to -1, which maps to Unknown and is ignored in onReceive.
        val code = this.getIntExtra("eventType", EventType.Unknown.code)
        return EventType.fromCode(code)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The try/catch runs inside doAsync, so it catches exceptions thrown by the dispatch
        // below.
        doAsync {
            try {
                Logger.info("Sending Heartbeat Events from Receiver -> ${intent?.toEventType()}")

                // A null context or intent skips dispatch silently; only the log line above runs.
                context?.also { c ->
                    intent?.also { i ->
                        when(i.toEventType()) {
                            EventType.Heartbeat -> {
                                HeartbeatTrigger.invoke(c)
                            }
                            EventType.UserConsentShow -> {
                                c.markConsentShown()
                            }
                            EventType.UserConsentAllow -> {
                                c.markConsentAllowed()
                            }
                            else -> {
                                // Nothing
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.error(e, "Error in Heartbeat Receiver")
            }
        }
    }

    private fun Context.markConsentShown() {
        // The consent change goes through SdkAccessor's permission component with forceNotify set
        // to true.
        SdkAccessor.get(this).permission().setUserConsentState(userConsentEventType = ConsentEventType.UserConsentShow, forceNotify = true)
    }

    private fun Context.markConsentAllowed() {
        SdkAccessor.get(this).permission().setUserConsentState(userConsentEventType = ConsentEventType.UserConsentAllow, forceNotify = true)
    }

    /**
     * These codes are the values carried in the "eventType" extra, so senders and onReceive must
     * use the same numbers.
     */
    enum class EventType(val code: Int) {
        Unknown(-1),
        Heartbeat(0),
        UserConsentShow(1),
        UserConsentAllow(2);

        companion object EventTypeFactory {
            fun fromCode(code: Int): EventType {
                // Linear search over the four values; for example code 2 gives UserConsentAllow,
                // and code 7 matches nothing and gives Unknown.
                return values().firstOrNull { it.code == code } ?: Unknown
            }
        }
    }
}

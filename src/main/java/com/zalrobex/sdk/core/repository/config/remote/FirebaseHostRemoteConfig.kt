/*
 * Answers settings requests that arrive by broadcast. SdkReceiver reads a KPI code from the intent
 * and maps it to video, web or speed test. Inside doAsync it loads the current settings for that
 * KPI from the SDK's remote config and sends them back as a JSON string. The reply carries the
 * same code and the JSON in separate extras, goes only to this app's package, and uses an action
 * derived from the package name. Codes that map to Unknown get no reply.
 */
package com.zalrobex.sdk.core.repository.config.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.SdkAccessor
import com.zalrobex.weplansdk.SpeedTestSetting
import com.zalrobex.weplansdk.VideoSettings
import com.zalrobex.weplansdk.WebSettings

class FirebaseHostRemoteConfig {
    /**
     * The code is the integer carried in the intent extras in both the request and the reply.
     */
    enum class HostKpi(val code: Int) {
        Unknown(0), Video(1), Web(2), SpeedTest(3);

        companion object {
            /**
             * A code with no match, such as 7, gives Unknown rather than throwing.
             */
            fun fromCode(code: Int): HostKpi {
                values().forEach {
                    if (it.code == code) return it
                }
                return Unknown
            }
        }
    }

    class SdkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A request without the extra defaults to Unknown's code 0 and so gets no reply.
            val kpi = intent.getIntExtra(KPI_SETTINGS_REQUEST, HostKpi.Unknown.code)
            val hostKpi = HostKpi.fromCode(kpi)
            Logger.Log.info("Received petition of setting ${hostKpi.name}")
            doAsync {
                // For Unknown the branch returns from the doAsync block, so nothing is broadcast.
                val json = when (hostKpi) {
                    HostKpi.Video -> getVideoSettings(context).toJsonString()
                    HostKpi.Web -> getWebSettings(context).toJsonString()
                    HostKpi.SpeedTest -> getSpeedTestSettings(context).toJsonString()
                    else -> return@doAsync
                }
                broadcastSettings(context, hostKpi, json)
            }
        }

        private fun getVideoSettings(context: Context): VideoSettings {
            return SdkAccessor.get(context).getRemote().getConfig().getVideo().getCurrent()
        }

        private fun getWebSettings(context: Context): WebSettings {
            return SdkAccessor.get(context).getRemote().getConfig().getWeb().getCurrent()
        }

        private fun getSpeedTestSettings(context: Context): SpeedTestSetting {
            return SdkAccessor.get(context).getRemote().getConfig().getSpeedTest().getCurrent()
        }

        companion object
    }

    companion object {
        /**
         * The action is the package name followed by a fixed suffix, so each host app listens on
         * an action of its own.
         */
        private fun getSettingsAction(context: Context) = context.applicationInfo.packageName + ".zalrobex.weplansdk.kpi.settings.receive"
        private const val KPI_SETTINGS_REQUEST = "KPI_SETTINGS_REQUEST"
        private const val KPI_SETTINGS_VALUE = "KPI_SETTINGS_VALUE"

        fun broadcastSettings(context: Context, hostKpi: HostKpi, json: String) {
            Logger.Log.info("Returning settings of ${hostKpi.name} -> $json")
            val intent = Intent().apply {
                // Setting the package limits delivery to receivers inside this app.
                `package` = context.packageName
                action = getSettingsAction(context)
                // Echoing the KPI code tells the listener which settings type the JSON in
                // KPI_SETTINGS_VALUE holds.
                putExtra(KPI_SETTINGS_REQUEST, hostKpi.code)
                putExtra(KPI_SETTINGS_VALUE, json)
            }
            context.sendBroadcast(intent)
        }
    }
}

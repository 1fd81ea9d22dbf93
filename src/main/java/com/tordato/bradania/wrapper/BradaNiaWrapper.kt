/*
 * Decides from a Firebase Remote Config flag whether to start the Bradania SDK or disable its
 * manifest components. Both public entry points read remoteShouldInitSdk, which yields null when
 * the key is missing or its value comes from neither the remote nor the in-app default source;
 * null leaves everything unchanged. Turning on re-enables only disabled components and then calls
 * BradaniaSDK.init. Turning off forces all five listed components to disabled.
 */
package com.tordato.bradania.wrapper

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.bradania.android.sdk.BradaniaSDK

object BradaNiaWrapper {

    fun init(context: Context) {
        // A null result falls to the else branch, so an unset flag neither starts the SDK nor
        // disables anything.
        when (remoteShouldInitSdk()) {
            true -> turnOnBradania(context)
            false -> turnOffBradaniaReceivers(context)
            else -> Unit
        }
    }

    /**
     * Unlike init, this path never enables or starts the SDK; it acts only on an explicit false.
     */
    fun deactivateIfNecessary(context: Context) {
        when (remoteShouldInitSdk()) {
            false -> turnOffBradaniaReceivers(context)
            else -> Unit
        }
    }

    fun remoteShouldInitSdk(): Boolean? {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        if (!firebaseRemoteConfig.all.containsKey("INIT_BRADANIA_SDK")) {
            return null
        }
        val value = firebaseRemoteConfig.getValue("INIT_BRADANIA_SDK")
        // Only remote or in-app default values count; a static fallback returns null rather than
        // false.
        return when (value.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                value.asBoolean()
            }
            else -> {
                null
            }
        }
    }

    /**
     * A fresh list is built on each access; each name is resolved inside the app's own package by
     * ComponentName(context, name).
     */
    val sdkComponents: List<String>
        get() = listOf(
            "com.bradania.android.sdk.Services.PassiveMeasurementsService",
            "com.bradania.android.sdk.BroadcastReceivers.GeofenceBroadcastReceiver",
            "com.bradania.android.sdk.Workers.AlarmReceiver",
            "com.bradania.android.sdk.BroadcastReceivers.BootReceiver",
            "com.bradania.android.sdk.BroadcastReceivers.UpdateReceiver")

    fun turnOnBradania(context: Context) {
        for (component in sdkComponents) {
            // runCatching swallows the failure of one component so the loop still reaches the
            // rest.
            runCatching {
                val bradaniaComponentName = ComponentName(context, component)

                val enabledSetting =
                        context.packageManager.getComponentEnabledSetting(bradaniaComponentName)

                // Only disabled components are touched, and DEFAULT restores the manifest-declared
                // state rather than forcing enabled; DONT_KILL_APP keeps the running process
                // alive.
                if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    context.packageManager.setComponentEnabledSetting(
                            bradaniaComponentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                            PackageManager.DONT_KILL_APP
                    )
                }
            }
        }
        // The SDK is initialised even if some component changes failed above.
        BradaniaSDK.init(context)
    }

    fun turnOffBradaniaReceivers(context: Context) {
        for (component in sdkComponents) {
            runCatching {
                val bradaniaComponentName = ComponentName(context, component)
                context.packageManager.setComponentEnabledSetting(
                        bradaniaComponentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                )
            }
        }
    }
}

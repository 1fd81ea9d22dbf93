/*
 * Starts the AppHarbr SDK on a background thread and prepares Google Mobile Ads. initialize drops
 * an empty API key, then posts initializeAppHarbr to the looper of backgroundThread so the caller
 * does not block. initializeAppHarbr builds a configuration with debug off and the mute flag from
 * AppHarbrParams, and reports the outcome to InitializationListener. configureMobileAds runs on
 * its own and does not depend on AppHarbr being set up first.
 */
package app.ads.harbr

import android.app.Application
import android.os.Handler
import android.os.HandlerThread

import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.configuration.AHSdkDebug
import com.appharbr.sdk.engine.AppHarbr
import com.google.android.gms.ads.MobileAds

import device.identity.DeviceIds

import params.AppHarbrParams

object AppHarbrSdk {
    /**
     * Created and started only on first access, so every later initialize call posts to the same
     * thread and looper.
     */
    val backgroundThread by lazy {
        HandlerThread("backgroundThread").also { it.start() }
    }

    fun createDebugConfig(debug: Boolean, blockAll: Boolean = false): AHSdkDebug {
        // With debug off, blockAll is ignored; for example, createDebugConfig(false, true) yields
        // AHSdkDebug(false).
        if (!debug) return AHSdkDebug(false)
        val debugConfig = AHSdkDebug(true)
        return debugConfig.withBlockAll(blockAll)
    }

    fun initialize(application: Application, apiKey: String, appHarbrParams: AppHarbrParams) {
        if (apiKey.isEmpty()) {
            return
        }
        val handler = Handler(backgroundThread.looper)
        handler.post {
            initializeAppHarbr(application, apiKey, appHarbrParams)
        }
    }

    fun setTcString(tcString: String) {
    }

    /**
     * Registers the test devices, initializes Mobile Ads and mutes its ads.
     */
    fun configureMobileAds(application: Application) {

        val requestConfiguration = MobileAds.getRequestConfiguration()
            .toBuilder()
            .setTestDeviceIds(DeviceIds.loadDevices(application))
            .build()

        MobileAds.setRequestConfiguration(requestConfiguration)

        MobileAds.initialize(application)
        MobileAds.setAppVolume(0.0f)
        MobileAds.setAppMuted(true)
    }

    fun initializeAppHarbr(
        application: Application,
        apiKey: String,
        appHarbrParams: AppHarbrParams
    ) {
        AppHarbr.initialize(
            application,
            AHSdkConfiguration.Builder(apiKey)
                .withDebugConfig(createDebugConfig(false))
                .withMuteAd(appHarbrParams.muteAd())
                .build(),
            InitializationListener()
        )
    }

}

/*
 * Receives the AppHarbr initialization result from AppHarbrSdk.initializeAppHarbr and only logs
 * it: success at info level, and failure at error level with the SDK's readable reason.
 */
package app.ads.harbr

import com.appharbr.sdk.engine.InitializationFailureReason
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener

import logging.Logger

class InitializationListener : OnAppHarbrInitializationCompleteListener {

    override fun onSuccess() {
        Logger.instance.info("AppHarbr SDK Initialized Successfully")
    }

    override fun onFailure(reason: InitializationFailureReason) {
        Logger.instance.error("AppHarbr SDK Initialization Failed: ${reason.readableHumanReason}")
    }

}

package app.ads.harbr

import com.appharbr.sdk.engine.InitializationFailureReason
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener

import logging.Logger2

class InitializationListener : OnAppHarbrInitializationCompleteListener {

    /**
     * Both outcomes are only logged; nothing here retries or rethrows on failure.
     */
    override fun onSuccess() {
        Logger2.instance.info("AppHarbr SDK Initialized Successfully")
    }

    override fun onFailure(reason: InitializationFailureReason) {
        Logger2.instance.error("AppHarbr SDK Initialization Failed: ${reason.readableHumanReason}")
    }

}

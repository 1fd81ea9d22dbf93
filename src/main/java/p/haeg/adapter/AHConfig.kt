/*
 * Holds the process-wide block list and SDK configuration stores, each wrapped in a
 * ConfigProvider, and starts loading them. initialize first applies the SDK config on the service
 * dispatcher, then hands both stores and the script handler to synchronizeConfigCoroutines.
 */
package p.haeg.adapter

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

object AHConfig {
    internal val blockListConfigProvider = ConfigProvider(AdConfigStore())
    val blockListConfig: AdConfigStore = blockListConfigProvider.get() as AdConfigStore

    internal val sdkConfigProvider = ConfigProvider(SdkConfig())
    val sdkConfig: SdkConfig = sdkConfigProvider.get() as SdkConfig
    internal val ipHelper = WrapperScriptHandler()

    /** The block list config's values (endpoints, delays, flags). */
    fun getConfig(): ConfigProvider = blockListConfigProvider

    /** The SDK config's values. */
    fun getSettings(): ConfigProvider = sdkConfigProvider

    /** The SDK config's limits (refresh and cache periods). */
    fun getSdkLimits(): ConfigProvider = sdkConfigProvider


    internal fun initialize(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: AhCallback
    ) {
        // invokeOnCompletion runs whether applyConfig finished, threw or was cancelled, so
        // synchronization always starts after the SDK config step ends and never alongside it.
        DispatcherHolder.getSharedScope().launch(context = serviceCoroutineDispatcher) {
            sdkConfig.applyConfig(null)
        }.invokeOnCompletion {
            synchronizeConfigCoroutines(
                serviceCoroutineDispatcher,
                callbackCoroutineDispatcher,
                ahCallback,
                blockListConfig,
                sdkConfig, ipHelper
            )
        }
    }
}

package p.haeg.adapter

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

object AHConfig {
    internal val blockListConfigProvider = ConfigProvider(AdConfigStore())
    /**
     * Read once, when AHConfig is first accessed.
     */
    internal val blockListConfig: AdConfigStore = blockListConfigProvider.get() as AdConfigStore

    internal val sdkConfigProvider = ConfigProvider(SdkConfig())
    internal val sdkConfig: SdkConfig = sdkConfigProvider.get() as SdkConfig
    internal val ipHelper = WrapperScriptHandler()


    internal fun initialize(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: AhCallback
    ) {
        // Saved config is restored before synchronizing; invokeOnCompletion also fires on failure
        // or cancellation, so synchronization always follows.
        DispatcherHolder.getSharedScope().launch(context = serviceCoroutineDispatcher) {
            sdkConfig.restoreConfig(null)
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

package p.haeg.adapter

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

object AHConfig {
    internal val blockListConfigProvider = ConfigProvider(BlockListConfig())
    /**
     * Read once, when AHConfig is first accessed.
     */
    internal val blockListConfig: BlockListConfig = blockListConfigProvider.get() as BlockListConfig

    internal val sdkConfigProvider = ConfigProvider(SDKConfig())
    internal val sdkConfig: SDKConfig = sdkConfigProvider.get() as SDKConfig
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

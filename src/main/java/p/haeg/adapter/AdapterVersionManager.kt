/*
 * Keeps the registry of supported ad SDK adapters and decides when to report version mismatches.
 * init clears earlier state, stores the main and mediator JSON configs, and registers each adapter
 * whose shouldWaitForVerification() returns true, keyed by its AdSdk. If debug mode is on, no
 * debug config is loaded, or direct mediation is integrated, it then reports mismatches to the
 * listener and may start AdapterIdentification. Version, status and config lookups read the stored
 * registry and JSON, so they give defaults until init has run. Setting a listener reports at once,
 * without starting identification.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdapterMismatchDetails
import com.appharbr.sdk.adapter.AdapterMismatchListener
import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import org.json.JSONArray
import org.json.JSONObject
import java.util.TreeMap

internal object AdapterVersionManager {
    var mediatorConfig: JSONObject? = null
    var mainConfig: JSONObject? = null
    /**
     * Sorted by AdSdk's ordering; if two adapters return the same getSdk(), the later one in the
     * registration list replaces the earlier.
     */
    private val adapters = TreeMap<AdSdk, SdkAdapterBase>()
    private var mismatchListener: AdapterMismatchListener? = null

    fun init(
        mainConfig: JSONObject?,
        mediatorConfig: JSONObject?,
        isStartAdapterIdentification: Boolean,
    ) {
        reset()

        this.mainConfig = mainConfig
        this.mediatorConfig = mediatorConfig

        registerAdapters()

        // isNonDebugMode() is false when no debug config is loaded, so a missing configuration
        // also leads to notification here.
        if (!isNonDebugMode() || isDirectMediationIntegrated()) {
            notifyAdapters(isStartAdapterIdentification)
        }
    }

    fun getAdapters() = adapters

    fun registerAdapters() {
        val knownAdapters =
            listOf(
                AdColonyAdapter(),
                AdMobAdapter(),
                AdMostAdapter(),
                AmazonSdkInfo(),
                AppLovinAdapter(),
                SdkInfoAfterAppLovin(),
                BidMachineAdapter(),
                BigoSdkInfo(),
                ChartboostAdNetwork(),
                FyberSdkAdapter(),
                SdkInfoAfterFyber(),
                InMobiSdkInfo(),
                IronSourceAdNetworkInfo(),
                AppLovinMaxAdapter(),
                FacebookSdkInfo(),
                MintegralAdapter(),
                SdkInfoFollowingFacebook(),
                SdkInfoPrecedingPangle(),
                SdkInfoBeforePangle(),
                PangleSdkInfo(),
                SdkInfoAfterPangle(),
                SdkInfoBeforeVungle(),
                VungleSdkInfo(),
                SdkInfoAfterVungle(),
                YandexSdkInfo()
            )

        // Adapters whose shouldWaitForVerification() is false are never stored, so getVersion and
        // getStatus treat their SDK as unknown.
        val activeAdapters = knownAdapters.filter { it.shouldWaitForVerification() }
        activeAdapters.forEach { adapter ->
            adapters[adapter.getSdk()] = adapter
        }
    }

    /**
     * The key is the SDK's lower-case name; a null config or a missing key both give false.
     */
    fun isAdapterEnabled(adSdk: AdSdk) = mediatorConfig?.optBoolean(adSdk.getLowerCaseName(), false) ?: false

    fun getAdapterConfigArray(adSdk: AdSdk): JSONArray? =
        mainConfig?.optJSONArray(adSdk.getLowerCaseName())

    /**
     * Gives true only when a debug config exists and isDebug() is false; a missing configuration
     * or debug config gives false.
     */
    fun isNonDebugMode(): Boolean =
        AdSdkManager.configuration?.getDebugConfig()?.let { debugConfiguration ->
            return@isNonDebugMode !debugConfiguration.isDebug()
        } ?: false

    /**
     * An SDK with no registered adapter reports "0.0.0".
     */
    fun getVersion(adSdk: AdSdk) = adapters[adSdk]?.getSdkVersion() ?: "0.0.0"

    fun getVersionFromClass(
        clazz: Class<*>,
        fieldNameOfVersion: String,
    ): String = TagResolver.resolve(clazz, fieldNameOfVersion) ?: "0.0.0"

    /**
     * notifyVersionMismatches runs before identification starts, whatever the flag.
     */
    fun notifyAdapters(isStartAdapterIdentification: Boolean) {
        notifyVersionMismatches()

        if (isStartAdapterIdentification) {
            AdapterIdentification.start(adapters)
        }
    }

    /**
     * Reports the current mismatches at once, so a listener set after init still gets them.
     */
    fun setMismatchListener(adapterMismatchListener: AdapterMismatchListener) {
        mismatchListener = adapterMismatchListener
        notifyAdapters(false)
    }

    private fun notifyVersionMismatches() {
        // With no listener set, nothing is computed or sent.
        val listener = mismatchListener ?: return

        // Keeps only adapters in VERSION_MISMATCH status and maps each SDK to its details;
        // minSupported takes the adapter's detected SDK version.
        val mismatchAdapters =
            adapters
                .filter { it.value.getAdapterStatus() == AdapterStatus.VERSION_MISMATCH }
                .map { Pair(it.key, it.value) }
                .associate {
                    it.first to
                        AdapterMismatchDetails(
                            networkSDK = it.first,
                            minSupported = it.second.getSdkVersion(),
                            curSupported = "2.19.3",
                            addUsageInstructions = it.second.getUsageInstructions()
                        )
                }

        // Called even when the map is empty, so the listener always hears back once a report runs.
        listener.onAdapterMismatchDone(
            mismatchAdapters
        )
    }

    fun isDirectMediationIntegrated() = AppHarbr.useAsDirectMediation()?.isMediationIntegrated() ?: false

    /**
     * Clears the listener as well, so one set before init is dropped and must be set again.
     */
    fun reset() {
        mainConfig = null
        mismatchListener = null
        adapters.clear()
    }

    /**
     * Null when the SDK has no registered adapter.
     */
    fun getStatus(adSdk: AdSdk) = adapters[adSdk]?.getAdapterStatus()
}

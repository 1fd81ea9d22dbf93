/*
 * Central singleton that starts the ad quality SDK, reacts to its configuration sync results and
 * tracks registered ads. initializeWithTimeout and startInit store the completion listener and
 * start AHConfig with sdkInitCallback. Each sync result then clears caches, ad references or
 * views. On success with mediation integrated, it calls the listener once on the main thread and
 * drops it. Ads live in one of two registries: directMediationAdReferences when mediation is
 * integrated, otherwise adReferenceRegistry. registerAd and getAdResult pick between them by that
 * same check. The flags initInProgress and initFailed together decide isReady.
 */
package p.haeg.adapter

import kotlinx.coroutines.Dispatchers
import android.view.ViewGroup
import com.appharbr.sdk.adapter.AdQualityAdapterManager
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.configuration.ConfigurationCache
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHRewardedAdDisplayListener
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import java.util.concurrent.atomic.AtomicBoolean

internal object AdSdkManager {
    /**
     * Replaced only from ConfigurationCache on a SUCCESS sync; while null, isDebug and isBlockAll
     * return false and logged timeouts print None.
     */
    var configuration: AHSdkConfiguration? = null
    /**
     * Kept until a SUCCESS sync with mediation integrated or a FAILURE_AND_STOP result clears it;
     * startInit passes the stored value to initialize again.
     */
    var initListener: OnAppHarbrInitializationCompleteListener? = null
    var rewardedDisplayListener: AHRewardedAdDisplayListener? = null
    val initInProgress = AtomicBoolean(false)
    /**
     * startInit sets this before starting initialization, and any non-null sync result resets it
     * to false. While it is true, further startInit calls do nothing.
     */
    val initFailed = AtomicBoolean(false)
    val adReferenceRegistry = AdReferenceRegistry<AdReference>()
    val adQualityManager = AdQualityAdapterManager()
    val initialized = AtomicBoolean(false)
    var eventBus = EventBus(DispatcherHolder.createScope())
        private set

    /**
     * Wraps each uncaught throwable in an Exception for CrashReporter; reportPendingCrashes asks
     * it to send crashes saved earlier.
     */
    val exceptionHandlerListener: AppHarbrExceptionHandler.Listener =
        object : AppHarbrExceptionHandler.Listener {
            override fun onUncaughtException(exception: Throwable) {
                CrashReporter.INSTANCE.reportAppCrash(Exception(exception))
            }

            override fun reportPendingCrashes() {
                CrashReporter.INSTANCE.reportSavedCrashes(null)
            }
        }

    private val sdkInitCallback =
        object : AhCallback {
            // A null result is ignored entirely; every non-null result starts a session first and
            // ends with initFailed reset to false, whichever branch ran.
            override fun onSyncResult(result: SyncResult?) {
                result?.apply {
                    SessionInfo.startSession()

                    when (this) {
                        SyncResult.SUCCESS -> {
                            initInProgress.set(true)
                            // Set SDK Readiness
                            SdkReadiness.muteAdSdks()
                            // Reset Adapters
                            AdapterManager.getInstance().reset()
                            // Reload SDK Configuration
                            loadConfiguration()
                            releaseAllAdapters()
                            clearAdReferences()

                            // Logs auto play settings
                            logAutoPlaySound()

                            exceptionHandlerListener.reportPendingCrashes()

                            AdRequestManager.getInstance().cancelAll()

                            InitTimeoutTracker.start(Dispatchers.IO)

                            // Unfinished ads of earlier sessions are marked killed, then sent.
                            AbnormalAdManager.setTimestamp(System.currentTimeMillis())
                            AbnormalAdManager.sendData(Dispatchers.IO)

                            // With mediation not integrated, the listener is neither called nor
                            // cleared here, so it stays available to startInit.
                            ClassChecker.runOnMainThread {
                                if (adQualityManager.isMediationIntegrated()) {
                                    initListener?.onSuccess()
                                    initListener = null
                                }
                            }
                        }

                        // Periodic syncs only drop tracked ad references; caches, adapters,
                        // configuration and the listener are left as they are.
                        SyncResult.SUCCESS_PERIODIC -> {
                            initInProgress.set(true)

                            clearAdReferences()
                        }

                        // Stops tracking: all ad views are removed and the listener is discarded
                        // without being called.
                        SyncResult.FAILURE_AND_STOP -> {
                            initInProgress.set(false)

                            removeAllAdViews()

                            ClassChecker.runOnMainThread { initListener = null }
                        }

                        else -> {
                        }
                    }

                    initFailed.set(false)
                }
            }
        }

    /**
     * Null ads are ignored. Banners also lose their consumption observer, and the ad is removed
     * from both the mediation manager and adReferenceRegistry, whatever the integration mode.
     */
    fun removeAd(
        ad: Any?,
        adFormat: AdFormat,
    ) {
        if (ad == null) return
        if (adFormat == AdFormat.BANNER) {
            UserConsumptionHelper.removeObserver(ad)
        }
        adQualityManager.removeAd(adFormat, ad)
        adReferenceRegistry.removeAd(adFormat, ad)
    }

    fun updateConsent(consent: Boolean) {
    }

    /**
     * Steps run in order: the consent update, ANR monitoring, queuing a background task that
     * installs the default uncaught exception handler, setting the timeout, and then initialize.
     */
    fun initializeWithTimeout(
        timeout: Long,
        initCompleteListener: OnAppHarbrInitializationCompleteListener?,
    ) {
        updateConsent(false)
        AnrMonitor.startMonitoring(Dispatchers.IO)
        AdTaskQueue.getInstance().submit(BackgroundTask<Any>(Runnable {
            setUncaughtExceptionHandler()
        }))
        InitTimeoutTracker.setTimeout(timeout)
        initialize(initCompleteListener)
    }

    private fun initialize(initCompleteListener: OnAppHarbrInitializationCompleteListener?) {
        this.initListener = initCompleteListener
        AHConfig.initialize(Dispatchers.IO, Dispatchers.Main, sdkInitCallback)
    }

    fun removeBannerAds(listOfViews: List<ViewGroup>) {
        adQualityManager.removeBannerViews(listOfViews)
        adReferenceRegistry.removeBannerViews(listOfViews)
    }

    @JvmOverloads
    fun registerAd(
        adKey: String?,
        adFormat: AdFormat,
        lifecycle: AdLifecycle? = null,
    ) {
        if (adKey != null) {
            if (adQualityManager.isMediationIntegrated()) {
                adQualityManager.directMediationAdReferences.addAd(adKey, adFormat, lifecycle)
            } else {
                adReferenceRegistry.addAd(adKey, adFormat, lifecycle)
            }
        }
    }

    /**
     * A null ad gives an UNKNOWN result. With mediation integrated, every ad is looked up in
     * directMediationAdReferences. Otherwise a String is treated as a key and any other object is
     * looked up as the ad itself.
     */
    fun getAdResult(
        ad: Any?,
        adFormat: AdFormat,
    ): AdResult {
        return ad?.let {
            if (adQualityManager.isMediationIntegrated()) {
                adQualityManager.directMediationAdReferences.getAdResult(it, adFormat)
            } else {
                when (it) {
                    is String -> adReferenceRegistry.getAdResultByKey(it, adFormat)
                    else -> adReferenceRegistry.getAdResult(it, adFormat)
                }
            }
        } ?: run {
            AdResult(AdStateResult.UNKNOWN)
        }
    }

    private fun loadConfiguration() {
        // A null cached configuration keeps the previous configuration.
        ConfigurationCache.getConfiguration()?.let {
            configuration = it
        }
    }

    private fun setUncaughtExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(AppHarbrExceptionHandler(exceptionHandlerListener))
    }

    /**
     * Both return false when no configuration has been loaded or it has no debug config.
     */
    fun isDebug() = configuration?.getDebugConfig()?.isDebug() ?: false

    fun isBlockAll() = configuration?.getDebugConfig()?.isBlockAll() ?: false

    private fun clearAdReferences() {
        adQualityManager.directMediationAdReferences.clear()
        adReferenceRegistry.clear()
    }

    private fun releaseAllAdapters() {
        AdObjectFactory.clearCache()
        AppLovinJsonLoader.clearCache()
        TagResolver.clearCache()
    }

    /**
     * True only when both flags are false. In this object, only a FAILURE_AND_STOP result sets
     * initInProgress back to false.
     */
    val isReady: Boolean
        get() = initInProgress.get().not() && initFailed.get().not()

    val mediationAdQualityManager: AdQualityAdapterManager?
        get() = if (adQualityManager.isMediationIntegrated()) adQualityManager else null

    /**
     * Does nothing once initialized is set, or while initFailed marks a pending attempt. Otherwise
     * it restarts initialization with the stored listener and starts ANR monitoring.
     */
    fun startInit() {
        if (initialized.get().not()) {
            if (!initFailed.get()) {
                initFailed.set(true)
                this.initialize(initListener)
                AnrMonitor.startMonitoring(Dispatchers.IO)
            }
        }
    }

    private fun removeAllAdViews() {
        adQualityManager.removeAllViews()
        adReferenceRegistry.removeAll()
    }

    private fun logAutoPlaySound() {
        // Logs only when logging is enabled for the current log level and initialized is set.
        if (ClassChecker.isLoggingEnabled(AppHarbr.getContext(), SessionInfo.getLogLevel()) && initialized.get()) {
            DebugLog.log(
                ErrorType.PIMP,
                "pimp",
                buildString {
                    append("Auto play sound: featureFlag ")
                    append(AHConfig.getConfig().getAutoPlaySoundFlag())
                    append(", publisher muted flag ")
                    append(configuration?.isMuted())
                    append(
                        "\nInterstitial Ad Time Limit: featureFlag ",
                    )
                    append(AHConfig.getConfig().getInterstitialTimeLimitFlag())
                    append("Rewarded Ad Time Limit: featureFlag ")
                    append(AHConfig.getConfig().getRewardedTimeLimitFlag())
                    append(
                        ", publisher Interstitial Timeout ",
                    )
                    // A missing configuration or a timeout of zero or less prints None; for
                    // example 0 prints None and 30 prints 30.
                    append(
                        configuration?.getInterstitialTimeout()?.takeIf { it > 0 }?.toString()
                            ?: "None",
                    )
                    append(
                        "\n, publisher Rewarded Timeout ",
                    )
                    append(
                        configuration?.getRewardedTimeout()?.takeIf { it > 0 }?.toString()
                            ?: "None",
                    )
                    append(
                        "\nNetwork Sdk Versions: ",
                    )
                    // Prints each adapter entry as "key = sdkVersion", joined by commas.
                    append(
                        AdapterVersionManager.getAdapters().entries
                            .joinToString(", ") {
                                "${it.key} = ${it.value.getSdkVersion()}"
                            },
                    )
                },
            )
        }
    }
}

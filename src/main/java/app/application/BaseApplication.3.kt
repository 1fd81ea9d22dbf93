package app.application

import adnetwork.AdNetworkSdk
import ads.AdCallback
import ads.AdsStateListener
import admanager.DebugFlags
import app.analytics.AnalyticsEvents
import analytics.createAnalyticsManager
import android.app.Activity
import android.app.ActivityManager
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import audience.AudienceSdk
import billing.BillingModule
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.utils.AlarmScheduler
import com.garlano.mytuner.dataprovider.api.ApiCredentials
import com.garlano.mytuner.dataprovider.api.ApiManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import consent.AdsConsent
import app.consent.AdsConsentManager
import consent.awaitConsentInfo
import consentcallbacks.ConsentInitListener
import consentcallbacks.ConsentListener
import consentmodel.ConsentRecord
import consentmodel.ConsentType
import core.CoreApplication
import app.dataprovider.entity.DaoSession
import games.FavoritesRepository
import insights.InsightsSdk
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import logging.AppLog
import measurement.MeasurementSdk
import monitoring.Monitoring
import partner.PartnerSdk
import permissions.PermissionHelper
import prefs.PreferenceUtils
import purchases.PurchaseInfo
import app.ui.styles.AdKeys
import resources.AdUnitProvider
import resources.PreferenceScreens
import sdk.PromoSdk
import sdk.ReferrerSdk
import sdk.StatsSdk
import sdk.SurveySdk
import services.ServiceInitializer
import services.SimpleActivityLifecycleCallbacks
import settings.PreferencesTracker
import app.database.DatabaseManager
import tracking.TrackingSdk
import uicompat.CompatDelegate
import app.autostart.AutoStartPolicy
import app.autostart.AutoStartSettings
import app.tracking.AppUsageTracker
import usage.DefaultAppUsageTracker

abstract class BaseApplication : CoreApplication(), AdCallback {
    private val lock = Any()
    private var databaseHolder: AtomicReference<DaoSession?> = AtomicReference<DaoSession?>()
    val sharedPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(this@BaseApplication)
    }
    private var appStartTrace: Trace? = null
    lateinit var appUsageTrackerModule: AppUsageTracker
    lateinit var analyticsManager: AnalyticsEvents
    lateinit var appUnlockRepository: AutoStartPolicy
    lateinit var billingModule: BillingModule
    lateinit var homeTabsRepository: HomeTabsRepository
    lateinit var adsConsent: AdsConsent
    lateinit var gamesRepository: FavoritesRepository

    protected abstract fun initDependencies()

    protected abstract fun initAppComponents()

    abstract fun getAppKey(): String

    abstract fun getExpectedProcessName(): String

    abstract fun getProductIds(): List<String>

    abstract fun createGamesRepository(): FavoritesRepository

    abstract suspend fun runStartupTasks(): Any?

    abstract fun onPurchaseResult(purchase: PurchaseInfo, isRestored: Boolean)

    fun getAutoCloseSeconds(): Int {
        val autoCloseSeconds = FirebaseRemoteConfig.getInstance().getValue("AUTO_CLOSE_SECONDS")
        // Only sources 1 and 2 are used; any other source falls back to 15 seconds, as does a null
        // long value.
        return autoCloseSeconds
            .takeIf { it.source == 1 || it.source == 2 }
            ?.asLong()?.toInt() ?: 15
    }

    val appMetaData: Bundle?
        get() = try {
            packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            ).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }

    val currentProcessName: String?
        get() {
            // Returns null when the running process list is unavailable or has no entry for this
            // pid.
            val manager = getSystemService("activity") as ActivityManager
            val pid = android.os.Process.myPid()
            val processes = manager.runningAppProcesses ?: return null
            for (info in processes) {
                if (info.pid == pid) {
                    return info.processName
                }
            }
            return null
        }

    fun initAdsSettings() {
        // Replaces any held session unconditionally under the same lock that getDatabase uses.
        synchronized(lock) { databaseHolder.set(DatabaseManager.openSession(this@BaseApplication)) }
    }

    fun getDatabase(): DaoSession? {
        synchronized(lock) {
            var currentDb = databaseHolder.get()
            // Reopens the session when none exists or its database is missing or closed, so
            // callers get a usable session or whatever openSession returns.
            return if (currentDb == null || currentDb.getDatabase() == null || !currentDb.getDatabase().isOpen) {
                currentDb = DatabaseManager.openSession(this@BaseApplication)
                databaseHolder.set(currentDb)
                currentDb
            } else {
                currentDb
            }
        }
    }

    val versionCode: Int
        get() = try {
            packageInfo(this).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            -1
        }

    val versionName: String
        get() = try {
            packageInfo(this).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }

    fun isTvMode(): Boolean {
        // Masks uiMode to the type bits before comparing with television.
        val uiModeManager = resources
            .configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
        return uiModeManager == Configuration.UI_MODE_TYPE_TELEVISION
    }

    fun isNetworkConnected(): Boolean {
        val manager = applicationContext.getSystemService("connectivity") as ConnectivityManager
        val activeNetworkInfo = manager.activeNetworkInfo
        // Connected only when an active network exists and reports connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    val isTablet: Boolean
        get() = resources.getBoolean(AdUnitProvider.isTablet)

    fun registerAppOpenTracker() {
        val startedActivities = AtomicInteger(0)
        val wentToBackground = AtomicBoolean(false)
        registerActivityLifecycleCallbacks(object : SimpleActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // First start after a return from background (count 0 and flag set) shows the
                // privacy dialog; the cold start never does, since the flag starts false.
                if (startedActivities.getAndIncrement() == 0 && wentToBackground.getAndSet(false)) {
                    showPrivacyDialog(activity)
                }
            }

            override fun onActivityStopped(activity: Activity) {
                // Only the last stopped activity marks the app as backgrounded, so moving between
                // activities does not trigger the dialog.
                if (startedActivities.decrementAndGet() == 0) {
                    wentToBackground.set(true)
                }
            }
        })
    }

    fun initAppStartTrace() {
        appStartTrace = Trace.create("APP_CREATED_TO_PLAY_CLICKED_V2")
        val appStarted = AtomicBoolean(true)
        val activitiesCount = AtomicInteger(0)
        registerActivityLifecycleCallbacks(object : SimpleActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                activitiesCount.incrementAndGet()
            }

            override fun onActivityStopped(activity: Activity) {
                // Leaving the app before playback makes the startup trace meaningless
                if (activitiesCount.decrementAndGet() == 0 && appStarted.getAndSet(false)) {
                    appStartTrace = null
                }
            }
        })
        val adsStateListener = object : AdsStateListener {
            override fun onAdsEnabled() {
                analyticsManager.trackAdsEnabled()
                gamesRepository.reset()
                PreferencesTracker.refresh(sharedPreferences)
            }

            override fun onAdsLoading() {}

            override fun onAdsDisabled() {
                analyticsManager.trackAdsDisabled()
            }
        }
        DebugFlags.setStateListener(adsStateListener)
        DebugFlags.attach(this@BaseApplication)
    }

    /**
     * Order matters: initDependencies and initAppComponents run before fields they set are read,
     * and analyticsManager and appUnlockRepository must exist before initRemoteServices,
     * startAppFlow and billing use them.
     */
    override fun onCreate() {
        super.onCreate()
        // Set first so getInstance works for anything called during the rest of onCreate.
        sInstance = this

        initDependencies()
        FirebaseCrashlytics.getInstance().log("MyApplication onCreate()")
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                FirebaseCrashlytics.getInstance().log("App moved to foreground")
            }

            override fun onStop(owner: LifecycleOwner) {
                FirebaseCrashlytics.getInstance().log("App moved to background")
            }
        })
        initPicasso()
        CompatDelegate.setVectorsFromResourcesEnabled(true)
        PreferenceManager.setDefaultValues(this@BaseApplication, PreferenceScreens.settings, false)
        initDefaultPreferences()
        Monitoring.init(this)
        ApiManager.init(this@BaseApplication)
        ApiCredentials.setApiKey(this, getString(AdKeys.apiKey))

        appUsageTrackerModule = DefaultAppUsageTracker(this)
        initAppComponents()
        analyticsManager = createAnalyticsManager(this)
        appUnlockRepository = AutoStartSettings(this)
        // First-open data is recorded once: only on launch count 0 or 1 and only if not tracked
        // before.
        GlobalScope.launch(Dispatchers.IO) {
            val usageTracker = appUsageTrackerModule
            val launchCount = usageTracker.getLaunchCount()
            if (launchCount <= 1) {
                val firstOpenTracked = appUsageTrackerModule.isFirstOpenTracked()
                if (!firstOpenTracked) {
                    val timestamp = Instant.now().epochSecond
                    appUsageTrackerModule
                        .setFirstOpen(timestamp, versionName)
                    analyticsManager.setFirstOpenTimestamp(timestamp)
                    analyticsManager.setFirstOpenVersion(versionName)
                }
            }
        }
        initRemoteServices()
        markFirstLaunch()
        PreferencesTracker.track(sharedPreferences, analyticsManager)
        initActivityLifecycle()
        initBilling()
        registerActivityTracker()
        homeTabsRepository = HomeTabsRepository(this)
        initGamesTracking()
        initAppStartTrace()
        registerAppOpenTracker()
        updateLocationPermission()
    }

    fun initRemoteServices() {
        // Missing metadata aborts startup; the key and secret are also required, and null values
        // throw.
        val metaData = appMetaData ?: throw Error("could not access metadata")
        val serviceKey = metaData.getString(getString(AdKeys.metaDataServiceKey))
        val serviceSecret = metaData.getString(getString(AdKeys.metaDataServiceSecret))
        ServiceInitializer.init(serviceKey!!, serviceSecret!!, appUnlockRepository, appUsageTrackerModule)
        GlobalScope.launch(Dispatchers.IO) {
            ServiceInitializer.start(this@BaseApplication)
        }
    }

    fun initBilling() {
        val metaData = appMetaData
        val billingKey = metaData?.getString(getString(AdKeys.metaDataBillingKey))
        // A missing billing key is passed as an empty string rather than failing.
        billingModule = BillingModule.create(this, getProductIds(), billingKey ?: "")
        billingModule.connect(object : BillingModule.ConnectionListener {
            override fun onConnected(wasPurchased: Boolean) {
                // Each connect re-syncs the unlock state with the store, locking again when no
                // purchase is found.
                if (wasPurchased) {
                    AppLog.debug("connect() wasPurchased=true")
                    appUnlockRepository.unlock()
                    DebugFlags.onPremiumUnlocked()
                } else {
                    AppLog.debug("connect() wasPurchased=false")
                    appUnlockRepository.lock()
                }
            }
        })
        billingModule.setPurchaseListener(object : BillingModule.PurchaseListener {
            override fun onPurchase(purchase: PurchaseInfo, isRestored: Boolean) {
                onPurchaseResult(purchase, isRestored)
                appUnlockRepository.unlock()
                DebugFlags.onPremiumUnlocked()
            }
        })
    }

    fun initActivityLifecycle() {
        adsConsent = AdsConsentManager(this@BaseApplication)
        registerActivityLifecycleCallbacks(object : SimpleActivityLifecycleCallbacks {
            // Only the first created activity is attached; the callback removes itself right
            // after.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                adsConsent.attachActivity(activity)
                unregisterActivityLifecycleCallbacks(this)
            }
        })
        startAppFlow()
    }

    fun startAppFlow() {
        val appKey = getAppKey()
        DebugFlags.init(
            this@BaseApplication,
            adsConsent,
            analyticsManager, appMetaData, appKey
        )
        // Consent info must arrive before DebugFlags is told it is ready and before any
        // third-party SDK starts.
        GlobalScope.launch {
            awaitConsentInfo(adsConsent)
            DebugFlags.onConsentReady()
            // Third-party SDKs are only started for users who have not unlocked the app.
            if (!appUnlockRepository.isUnlocked()) {
                initThirdPartySdks()
            }
            registerConsentInitListener()
            trackConsentEvents()
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                AppLog.debug("App entered foreground")
            }
        })
    }

    // Each SDK is initialized in its own coroutine; waits until all of them are done
    private suspend fun initThirdPartySdks() {
        coroutineScope {
            // Read once before launching so every SDK starts from the same consent snapshot.
            val consentRequired = adsConsent.isConsentRequired()
            val consentString = adsConsent.getConsentString()
            // Each launch only registers its listener and hands init to runInBackground, so
            // joinAll waits for registration, not SDK init.
            joinAll(
                launch { initTrackingSdk() },
                launch { initPartnerSdk() },
                launch { trackAppEvent() },
                launch { initStatsSdk() },
                launch { showInfoDialog() },
                launch { clearUserData() },
                launch { initAudienceSdk(consentRequired, consentString) },
                launch { initSurveySdk() },
                launch { showAdsPrompt() },
                launch { requestAdsConsent() },
                launch { initPromoSdk() }
            )
        }
    }

    fun initGamesTracking() {
        gamesRepository = createGamesRepository()
        GlobalScope.launch {
            gamesRepository.refresh()
        }
        val observer = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                GlobalScope.launch {
                    gamesRepository.refresh()
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                GlobalScope.launch {
                    gamesRepository.saveProgress()
                }
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
    }

    @Synchronized
    fun stopStartTrace() {
        // Until DebugFlags reports ready the trace is kept running, so a later call can still stop
        // it.
        if (!DebugFlags.isReady()) {
            return
        }

        val startTrace = appStartTrace
        if (startTrace == null) {
            return
        }
        // The field is cleared before stop(), so repeated calls stop the trace at most once;
        // @Synchronized guards against two threads racing here.
        appStartTrace = null
        startTrace.stop()
    }

    private fun initTrackingSdk() {
        val accountId = getString(AdKeys.trackingAccountId)
        val appKey = getString(AdKeys.trackingAppKey)
        val secret = getString(AdKeys.trackingSecret)
        val channel = getString(AdKeys.trackingChannel)
        runInBackground {
            TrackingSdk.init(this, accountId, appKey, secret, channel)
        }
        adsConsent.addConsentListener(object : ConsentListener {
            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {}

            override fun onConsentChanged(granted: Boolean) {
                TrackingSdk.setConsent(granted)
            }
        })
    }

    private fun initPartnerSdk() {
        runInBackground {
            PartnerSdk.init(this)
        }
        adsConsent.addConsentListener(object : ConsentListener {
            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {
                runInBackground {
                    PartnerSdk.setConsent(this@BaseApplication, result.isGranted)
                }
            }

            override fun onConsentChanged(granted: Boolean) {
                try {
                    PartnerSdk.setConsent(this@BaseApplication, granted)
                } catch (t: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            }
        })
    }

    private fun trackAppEvent() {
        runInBackground {
            MeasurementSdk.start(this, "MEASUREMENT-CLIENT-ID")
        }
        adsConsent.addConsentListener(object : ConsentListener {
            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {}

            override fun onConsentChanged(granted: Boolean) {
                MeasurementSdk.setConsent(granted)
            }
        })
    }

    private fun initStatsSdk() {
        runInBackground {
            StatsSdk.init()
        }
        adsConsent.addConsentListener(object : ConsentListener {
            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {}

            override fun onConsentChanged(granted: Boolean) {
                StatsSdk.setConsent(granted)
            }
        })
    }

    fun markFirstLaunch() {
        // Defaults to true, so the first launch stores the flag and time once; later launches keep
        // the original time.
        if (PreferenceUtils.getBoolean(this, AdKeys.prefFirstLaunch, true)) {

            PreferenceUtils.putBoolean(this, AdKeys.prefFirstLaunch, false)
            PreferenceUtils.putLong(
                this,
                AdKeys.prefFirstLaunchTime,
                System.currentTimeMillis()
            )
        }
    }

    private fun showInfoDialog() {
        runInBackground {
            InsightsSdk.init(
                this,
                getString(AdKeys.insightsKey)
            )
        }
        adsConsent.addConsentListener(object : ConsentListener {
            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {}

            override fun onConsentChanged(granted: Boolean) {
                InsightsSdk.setConsent(granted)
            }
        })
    }

    private fun initAudienceSdk(consentRequired: Boolean, consentString: String?) {
        runInBackground {
            AudienceSdk.init(consentRequired, consentString)
        }
        adsConsent.addConsentListener(object : ConsentListener {
            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {
                runInBackground {
                    AudienceSdk.updateConsent(result)
                }
            }

            override fun onConsentChanged(granted: Boolean) {
                try {
                    AudienceSdk.setConsent(
                        adsConsent.isConsentRequired(),
                        granted
                    )
                } catch (t: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            }
        })
    }

    private fun clearUserData() {
        runInBackground {
            ReferrerSdk.init()
        }
        adsConsent.addConsentListener(object : ConsentListener {
            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {
                val consent = result.isGranted
                runInBackground {
                    ReferrerSdk.setPersonalized(this@BaseApplication, consent)
                }
            }

            override fun onConsentChanged(granted: Boolean) {
                runInBackground {
                    ReferrerSdk.setConsent(this@BaseApplication, granted)
                }
            }
        })
    }

    fun initPicasso() {
        try {
            // Cache of 5 MiB (5 × 1024 × 1024 bytes).
            val picassoDownloader = OkHttp3Downloader(this, 5L * 1024 * 1024)
            val picasso = Picasso.Builder(this).downloader(picassoDownloader).build()
            Picasso.setSingletonInstance(picasso)
        } catch (ex: IllegalStateException) {
            AppLog.error("Could not customize Picasso downloader, using default parameters")
        }
    }

    private fun initSurveySdk() {
        runInBackground {
            SurveySdk.init()
        }
        adsConsent.addConsentListener(object : ConsentListener {
            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {}

            override fun onConsentChanged(granted: Boolean) {
                SurveySdk.setConsent(granted)
            }
        })
    }

    private fun showAdsPrompt() {
        runInBackground {
            AdNetworkSdk.init(this)
        }
        adsConsent.addConsentListener(object : ConsentListener {
            override fun onConsentResult(updated: Boolean, consent: ConsentRecord) {
                runInBackground {
                    AdNetworkSdk.setConsent(this@BaseApplication, consent.isGranted)
                }
            }

            override fun onConsentChanged(granted: Boolean) {
                try {
                    AdNetworkSdk.setConsent(this@BaseApplication, granted)
                } catch (t: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            }
        })
    }

    private fun requestAdsConsent() {
        adsConsent.addConsentListener(object : ConsentListener {
            override fun onConsentResult(updated: Boolean, consent: ConsentRecord) {
                GlobalScope.launch(Dispatchers.IO) {
                    ApiManager.sendConsent(this@BaseApplication, consent)
                }
            }

            override fun onConsentChanged(granted: Boolean) {
                GlobalScope.launch(Dispatchers.IO) {
                    ApiManager.sendConsentFlag(this@BaseApplication, granted)
                }
            }
        })
    }

    private fun initPromoSdk() {
        runInBackground {
            PromoSdk.init()
        }
        adsConsent.addConsentListener(object : ConsentListener {
            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {}

            override fun onConsentChanged(granted: Boolean) {
                PromoSdk.setConsent(granted)
            }
        })
    }

    private fun trackConsentEvents() {
        val firstTransactionWasCancelled =
            !adsConsent.isConsentRequired()
        val registerSubscriptionTimeUnavailable = AtomicBoolean(DebugFlags.hasPendingConsent())
        val hadAdsUnavailable = if (firstTransactionWasCancelled) AtomicBoolean(false) else AtomicBoolean(
            adsConsent.getPersonalizedConsent() ?: false
        )
        adsConsent.addConsentListener(object : ConsentListener {
            override fun onConsentRequested(shown: Boolean) {
                analyticsManager.trackConsentFlowStarted()
                // "Not asked" is tracked only when no consent is pending, the dialog was not shown
                // and personalized consent was not already held.
                if (!adsConsent.isConsentPending()) {
                    val setupFlow = !hadAdsUnavailable.get()
                    if (!shown && setupFlow) {
                        analyticsManager.trackConsentNotAsked()
                    }
                }
            }

            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {
                // getAndSet makes the pending flag count only for the first result; later results
                // see false.
                val z2 = registerSubscriptionTimeUnavailable.getAndSet(false)

                launchBackgroundTask()

                when (result.consentType) {
                    ConsentType.PERSONALIZED -> analyticsManager.trackConsentPersonalized()
                    ConsentType.NON_PERSONALIZED -> analyticsManager.trackConsentNonPersonalized()
                    ConsentType.LIMITED_ADS -> analyticsManager.trackConsentLimitedAds()
                    ConsentType.NONE -> analyticsManager.trackConsentNone()
                }
                val k = when (result.consentType) {
                    ConsentType.PERSONALIZED -> AnalyticsEvents.ConsentStatus.CONSENTED
                    ConsentType.NON_PERSONALIZED,
                    ConsentType.LIMITED_ADS,
                    ConsentType.NONE -> AnalyticsEvents.ConsentStatus.REJECTED
                }
                analyticsManager.setConsentStatus(k)
                // Accept/reject is tracked only for a result that is neither the pending first one
                // nor an update.
                if (!z2 && !updated) {
                    val adsAllowedNotSelected: Boolean = when (result.consentType) {
                        ConsentType.PERSONALIZED -> true
                        ConsentType.NON_PERSONALIZED,
                        ConsentType.LIMITED_ADS,
                        ConsentType.NONE -> false
                    }
                    // Remembered so onConsentRequested can skip "not asked" tracking once
                    // personalized consent was given.
                    hadAdsUnavailable.set(adsAllowedNotSelected)
                    if (adsAllowedNotSelected) {
                        analyticsManager.trackConsentAccepted()
                    } else {
                        analyticsManager.trackConsentRejected()
                    }
                }
            }

            override fun onConsentChanged(granted: Boolean) {}
        })
    }

    private fun showPrivacyDialog(activity: Activity) {
        val launchCountManager = appUsageTrackerModule
        val launchCount = launchCountManager.getLaunchCount()
        val dialogManager = DebugFlags
        val dialogResources = dialogManager.getPrivacyDialogConfig()
        if (dialogResources != null && dialogResources.isEnabled) {
            // The dialog needs config present, enabled and at least minSessions launches.
            val minSessionsMet = launchCount >= dialogResources.minSessions
            if (minSessionsMet) {
                dialogManager.showPrivacyDialog(activity, true)
            }
        }
    }

    fun updateLocationPermission() {
        val hasCoarse: Int = PermissionHelper.checkSelfPermission(
            this, "android.permission.ACCESS_COARSE_LOCATION"
        )
        val hasFine: Int = PermissionHelper.checkSelfPermission(
            this, "android.permission.ACCESS_FINE_LOCATION"
        )
        val locationState: String

        // 0 is the granted result; fine wins over coarse.
        if (hasFine == 0) {
            locationState = "FINE"
        } else if (hasCoarse == 0) {
            locationState = "COARSE"
        } else {
            locationState = "REJECTED"
        }
        analyticsManager.setLocationPermission(locationState)
    }

    private fun launchBackgroundTask(): Job {
        return GlobalScope.launch {
            runInBackground {
                ServiceInitializer.start(this@BaseApplication)
            }
        }
    }

    private fun registerConsentInitListener() {
        adsConsent.setInitListener(object : ConsentInitListener {
            override fun onInitialized(canRequestAds: Boolean, isFailed: Boolean, fromCache: Boolean) {
                // A failed consent init skips ads initialization and the update request.
                if (isFailed) {
                    return
                }
                DebugFlags.onAdsInitialized()
                // Compared with true so a null answer also triggers the update request; it is
                // posted to the main looper.
                if (adsConsent.isConsentUpdateRequested() != true) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.post { adsConsent.requestConsentUpdate(true) }
                }
            }
        })
        adsConsent.addConsentListener(object : ConsentListener {
            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {}

            override fun onConsentChanged(granted: Boolean) {
                AppLog.debug("Consent updated: granted=$granted")
            }
        })
    }

    fun restoreScheduledAlarm() {
        // Alarms are restored only in the expected process, so secondary processes skip this.
        if (currentProcessName != getExpectedProcessName()) {
            return
        }
        // A stored timestamp of 0 means no alarm was scheduled.
        if (PreferenceUtils.getLong(this, AdKeys.prefAlarmTimestamp, 0L) != 0L) {
            AlarmScheduler.restore(this, sharedPreferences)
        }
    }

    fun registerActivityTracker() {
        registerActivityLifecycleCallbacks(object : SimpleActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                FirebaseCrashlytics.getInstance().log("Resumed ${activity.javaClass.simpleName}")
            }
        })
    }

    /**
     * Defaults are written only for missing keys so user values are kept: alarm at "08:00", sleep
     * timer 15.
     */
    fun initDefaultPreferences() {
        val preferences = sharedPreferences
        val defaultAlarmKey = getString(AdKeys.prefAlarmTime)
        val hasAlarmTime = preferences.contains(defaultAlarmKey)
        val defaultSleepKey = getString(AdKeys.prefSleepTimerDuration)
        val hasSleepTime = preferences.contains(defaultSleepKey)
        PreferenceUtils.edit(this) { editor ->
            if (!hasAlarmTime) {
                editor.putString(defaultAlarmKey, "08:00")
            }
            if (!hasSleepTime) {
                editor.putInt(defaultSleepKey, 15)
            }
        }
        // Runs after the defaults are written so the restore sees them.
        restoreScheduledAlarm()
    }

    companion object {
        private lateinit var sInstance: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = requireInstance

        /**
         * Throws if read before onCreate has set sInstance.
         */
        val requireInstance: BaseApplication
            get() {
                return sInstance
            }
    }
}

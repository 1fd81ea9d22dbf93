/*
 * Sets up the whole process when Android creates it: onCreate sets the shared instance, starts
 * background work, and wires preferences, API clients, analytics, billing, consent and favorites,
 * along with many activity and process lifecycle callbacks. Subclasses supply the abstract hooks,
 * such as dependencies, components, Firebase, remote config, consent, ads, the app-open ad, the
 * favorites store and purchase handling. Once consent info is available, each third-party SDK
 * starts in its own coroutine unless the app is unlocked, and each one adds a ConsentListener that
 * forwards later consent changes to it. The lateinit fields are assigned during onCreate in a
 * fixed order, and nothing may read them earlier. startIntegrations, the ConsentCallback fields
 * and the nested action and listener classes give further consent hooks to subclasses and other
 * code.
 */
package app.application

import adnetwork.AdNetworkSdk
import ads.AdCallback
import com.garlano.ituner.preference.Preferences
import ads.RevenueSource
import ads.RevenueValue
import ads.manager.LtvTracker
import app.playback.CrashReporter
import preferences.LtvPreferences
import ads.AdsStateListener
import app.analytics.AnalyticsEvents
import app.analytics.AnalyticsProvider
import android.app.Activity
import android.app.ActivityManager
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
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
import billing.AppSkuPrice
import billing.BillingClient
import billing.BillingManager
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.utils.ExactAlarmPermissions
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.garlano.mytuner.dataprovider.api.ApiCredentials
import com.garlano.mytuner.dataprovider.api.ApiManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import consent.AdsConsent
import app.consent.ConsentManager
import consent.awaitConsentInfo
import consentcallbacks.ConsentInitListener
import consentcallbacks.ConsentListener
import consentmodel.ConsentRecord
import consentmodel.ConsentType
import app.dataprovider.entity.DaoSession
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
import kotlin.math.roundToLong
import logging.AppLog
import measurement.MeasurementSdk
import monitoring.Monitoring
import partner.PartnerSdk
import androidx.core.content.ContextCompat
import helpers.NotificationHelper
import purchases.PurchaseInfo
import app.ui.styles.AdKeys
import resources.AdUnitProvider
import resources.PreferenceScreens
import sdk.PromoSdk
import sdk.ReferrerSdk
import sdk.StatsSdk
import sdk.SurveySdk
import services.ServiceInitializer
import app.tracking.SessionSyncer
import com.garlano.ituner.data.APISyncService
import app.sdk.SdkInitializer
import com.tordato.bradania.wrapper.BradaNiaWrapper
import com.tordato.adjust.AdjustWrapperFactory
import settings.PreferencesTracker
import app.database.DatabaseManager
import tracking.TrackingSdk
import androidx.appcompat.app.AppCompatDelegate
import app.autostart.AutoStartPolicy
import app.autostart.AutoStartSettings
import app.tracking.AppUsageTracker
import sections.SectionTracker
import usage.DefaultAppUsageTracker
import ads.DebugFlags
import analytics.AnalyticsLogger
import androidx.multidex.MultiDexApplication
import appstate.ActivityLifecycleListener
import appstate.AppIdentity
import appstate.AppInfo
import consentlogs.ConsentLogs
import consentprefs.ConsentPreferences
import consentresolver.AdsConsentResolver
import consentsync.ConsentSyncer
import deviceid.DeviceIdStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import app.ads.consent.AdConsent
import consent.ConsentUpdater
import errors.ErrorReporter
import favorites.FavoritesRepository
import favorites.FavoritesRepositoryImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import report.ReportHelper
import tracking.TrackingHelper
import upload.UploadHelper
import app.ads.harbr.AppHarbrSdk
import consent.ConsentCallback

/**
 * Implements AdCallback, whose onPaidEvent below records ad revenue. Being abstract, it runs only
 * through a subclass that supplies the hooks declared next.
 */
abstract class BaseApplication : MultiDexApplication(), AdCallback {
    /**
     * Guards databaseHolder in getDatabase and reloadDatabase, so one thread's check and
     * replacement of the session cannot interleave with another thread's.
     */
    private val lock = Any()
    /**
     * Holds the current DaoSession. It is empty until the first getDatabase or reloadDatabase
     * call, and it is replaced whenever that session's database is found missing or closed.
     */
    private var databaseHolder: AtomicReference<DaoSession?> = AtomicReference<DaoSession?>()
    /**
     * Created on first access. It is used for default values, preference tracking and the refresh
     * when ads become enabled.
     */
    val sharedPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(this@BaseApplication)
    }
    /**
     * Shared by initAppStartTrace, trackAppStart and stopStartTrace. Once it is null,
     * stopStartTrace has nothing left to stop.
     */
    private var appStartTrace: Trace? = null
    /**
     * Assigned in onCreate before initAppComponents. appUsageTracker reads it, so reading either
     * one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var appUsageTrackerModule: AppUsageTracker
    /**
     * Assigned in onCreate only after initAppComponents returns, so subclass code in that hook or
     * in initDependencies cannot use it yet.
     */
    lateinit var analyticsManager: AnalyticsEvents
    /**
     * Holds the AutoStartSettings instance made in onCreate. Billing and the consent flow call
     * isUnlocked, unlock and lock on it.
     */
    lateinit var appUnlockRepository: AutoStartPolicy
    /**
     * Assigned in initBilling.
     */
    lateinit var billingModule: BillingClient
    lateinit var homeTabsRepository: HomeTabsRepository
    /**
     * Assigned in initActivityLifecycle just before startAppFlow. Every SDK helper and consent
     * tracker below reads it.
     */
    lateinit var adsConsent: AdsConsent
    /**
     * Filled by createFavoritesRepository in initFavoritesRepository. The ads-enabled listener in
     * initAppStartTrace also resets it.
     */
    lateinit var favoritesRepository: FavoritesRepository
    /**
     * Scope used only by startIntegrations and its favorites steps. The SupervisorJob keeps one
     * failed launch from cancelling the scope itself, and Dispatchers.Default keeps the work off
     * the main thread.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Flipped once by startIntegrations, so its work starts at most once per process.
     */
    private val startStage = AtomicBoolean(false)
    /**
     * Created on first access through FavoritesRepositoryImpl.getInstance. startIntegrations
     * refreshes and syncs this instance, while the process lifecycle observer works on
     * favoritesRepository.
     */
    val favoritesRepo: FavoritesRepository by lazy { FavoritesRepositoryImpl.getInstance(this) }

    /**
     * Called in onCreate before any lateinit field of this class is assigned.
     */
    protected abstract fun initDependencies()

    /**
     * Called in onCreate after appUsageTrackerModule is set and before analyticsManager is.
     */
    protected abstract fun initAppComponents()

    /**
     * Passed to AppInfo.setup and to DebugFlags.init.
     */
    abstract fun getAppKey(): String

    /**
     * Compared with currentProcessName in restoreScheduledAlarm and passed to
     * AdjustWrapperFactory's onCreate.
     */
    abstract fun getExpectedProcessName(): String

    /**
     * Product IDs handed to BillingManager.
     */
    abstract fun getProductIds(): List<String>

    /**
     * Called once, by initFavoritesRepository.
     */
    abstract fun createFavoritesRepository(): FavoritesRepository

    abstract suspend fun runStartupTasks(): Any?

    abstract fun onPurchaseResult(purchase: PurchaseInfo, isRestored: Boolean)

    /**
     * Called again for each auto-close and consent-mode event rather than cached, unlike
     * analyticsManager.
     */
    abstract fun eventTracker(): AnalyticsEvents

    // Seconds after which a fullscreen ad activity is closed automatically
    protected abstract val adCloseTimeoutSeconds: Int

    /**
     * initFirebase, loadRemoteConfig, initConsent and initAds are each launched in GlobalScope by
     * startBackgroundInit at the start of onCreate. They run concurrently with each other and with
     * the rest of onCreate, so none of them may assume another has finished.
     */
    protected abstract fun initFirebase()

    protected abstract fun loadRemoteConfig()

    protected abstract fun initConsent()

    protected abstract fun initAds()

    /**
     * Called from the registerAppOpenTracking callback inside onActivityStarted, on the main
     * thread.
     */
    protected abstract fun showAppOpenAd(activity: Activity)

    /**
     * Reads AUTO_CLOSE_SECONDS from remote config and accepts it only when its source is 1 or 2;
     * any other source gives 15. For example, a value of 30 from source 2 returns 30.
     */
    fun getAutoCloseSeconds(): Int {
        val autoCloseSeconds = FirebaseRemoteConfig.getInstance().getValue("AUTO_CLOSE_SECONDS")
        return autoCloseSeconds
            .takeIf { it.source == 1 || it.source == 2 }
            ?.asLong()?.toInt() ?: 15
    }

    /**
     * Manifest meta-data of this package, read again on each access. It is null when the package
     * lookup fails.
     */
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

    /**
     * Finds this process's name by matching its pid in the running-process list. It returns null
     * when that list is null or has no matching entry.
     */
    val currentProcessName: String?
        get() {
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

    /**
     * Replaces the held session without any check, under the same lock that getDatabase uses.
     */
    fun reloadDatabase() {
        synchronized(lock) { databaseHolder.set(DatabaseManager.getDaoSession(this@BaseApplication)) }
    }

    /**
     * Same as getDatabase(). The JvmName gives Java callers a getter named database().
     */
    val database: DaoSession
        @JvmName("database") get() = getDatabase()

    val appUsageTracker: AppUsageTracker
        get() = appUsageTrackerModule

    /**
     * Returns the held session unless it is null, has no database, or its database is closed. In
     * those cases it stores and returns a new session from DatabaseManager. The lock makes the
     * check and the replacement a single step.
     */
    fun getDatabase(): DaoSession {
        synchronized(lock) {
            var currentDb = databaseHolder.get()
            return if (currentDb == null || currentDb.getDatabase() == null || !currentDb.getDatabase().isOpen) {
                currentDb = DatabaseManager.getDaoSession(this@BaseApplication)
                databaseHolder.set(currentDb)
                currentDb
            } else {
                currentDb
            }
        }
    }

    /**
     * Falls back to -1 when package info cannot be read.
     */
    val versionCode: Int
        get() = try {
            requirePackageInfo(this).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            -1
        }

    /**
     * Falls back to an empty string when the lookup fails and also when versionName is null.
     */
    val versionName: String
        get() = try {
            requirePackageInfo(this).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }

    /** Reports the main screen's section to analytics. */
    fun sectionTracker(): SectionTracker = SectionTracker(analyticsManager)

    /**
     * Masks uiMode down to its type bits and compares them with the television type.
     */
    fun isTvMode(): Boolean {
        val uiModeManager = resources
            .configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
        return uiModeManager == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * True only when an active network exists and reports itself connected. No active network
     * gives false.
     */
    fun isNetworkConnected(): Boolean {
        val manager = applicationContext.getSystemService("connectivity") as ConnectivityManager
        val activeNetworkInfo = manager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Read from a boolean resource, so it follows the resource qualifiers of the current
     * configuration.
     */
    val isTablet: Boolean
        get() = resources.getBoolean(AdUnitProvider.isTablet)

    /**
     * Shows the privacy dialog when the app comes back from the background. wentToBackground
     * starts false, so the first start after launch never triggers it. It becomes true only when
     * the started count falls back to 0.
     */
    fun registerAppOpenTracker() {
        val startedActivities = AtomicInteger(0)
        val wentToBackground = AtomicBoolean(false)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleListener {
            override fun onActivityStarted(activity: Activity) {
                // getAndIncrement returns the count from before this start, so 0 means no activity
                // was started. getAndSet consumes the background flag, so one return shows at most
                // one dialog.
                if (startedActivities.getAndIncrement() == 0 && wentToBackground.getAndSet(false)) {
                    showPrivacyDialog(activity)
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (startedActivities.decrementAndGet() == 0) {
                    wentToBackground.set(true)
                }
            }
        })
    }

    /**
     * Creates the startup trace without starting it, drops it the first time every activity has
     * stopped, and connects DebugFlags to an ads-state listener.
     */
    fun initAppStartTrace() {
        appStartTrace = Trace.create("APP_CREATED_TO_PLAY_CLICKED_V2")
        val appStarted = AtomicBoolean(true)
        val activitiesCount = AtomicInteger(0)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleListener {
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
        // When ads are enabled, analytics is told, favoritesRepository is reset and preference
        // tracking is refreshed. When ads are disabled, only analytics is told. The loading state
        // is ignored.
        val adsStateListener = object : AdsStateListener {
            override fun onAdsEnabled() {
                analyticsManager.onAdsEnabled()
                favoritesRepository.reset()
                PreferencesTracker.refresh(sharedPreferences)
            }

            override fun onAdsLoading() {}

            override fun onAdsDisabled() {
                analyticsManager.onAdsDisabled()
            }
        }
        DebugFlags.setStateListener(adsStateListener)
        DebugFlags.attach(this@BaseApplication)
    }

    /**
     * Order matters here. sInstance is set first, so getInstance works in every later step.
     * appUsageTrackerModule, analyticsManager and appUnlockRepository are assigned before the
     * steps that read them. adsConsent comes from initActivityLifecycle before startAppFlow uses
     * it, and favoritesRepository exists before initAppStartTrace's listener can reset it.
     */
    override fun onCreate() {
        super.onCreate()
        sInstance = this
        Preferences.init(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleLogger())
        registerActivityLifecycleCallbacks(AdAutoCloser())
        registerAppOpenTracking()
        // Started before initDependencies, so the four abstract init hooks run concurrently with
        // everything below.
        startBackgroundInit()
        // Lets DebugFlags react each time the process returns to the foreground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                DebugFlags.onAppStart()
            }
        })

        initDependencies()
        APISyncService.createNotificationChannel(this)
        FirebaseCrashlytics.getInstance().log("MyApplication onCreate()")
        // Marks session data stale on each foreground and syncs it on each background, with a
        // Crashlytics breadcrumb for both.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                FirebaseCrashlytics.getInstance().log("App moved to foreground")
                SessionSyncer.needsRefresh(appUsageTracker)
            }

            override fun onStop(owner: LifecycleOwner) {
                FirebaseCrashlytics.getInstance().log("App moved to background")
                SessionSyncer.refreshAsync(appUsageTracker)
            }
        })
        initPicasso()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // With readAgain false, the settings screen defaults are applied only if defaults were
        // never set before.
        PreferenceManager.setDefaultValues(this@BaseApplication, PreferenceScreens.settings, false)
        initDefaultPreferences()
        Monitoring.init(this)
        ApiManager.init(this@BaseApplication)
        // The API key comes from a string resource.
        ApiCredentials.setApiKey(this, getString(AdKeys.apiKey))
        // ApiClient is initialized only when the system property is set; otherwise this step is
        // skipped.
        System.getProperty(ApiClient.SECRET_PROPERTY)?.let { ApiClient.init(this, it) }

        appUsageTrackerModule = DefaultAppUsageTracker(this)
        initAppComponents()
        analyticsManager = AnalyticsProvider.create(this)
        appUnlockRepository = AutoStartSettings(this)
        AppInfo.setup(getAppKey(), "https://play.google.com/store/apps/details?id=$packageName", appUnlockRepository, appUsageTracker)
        AppInfo.loadConfig(this)
        // Records the first open only when the launch count is 0 or 1 and nothing is tracked yet.
        // For example, a count of 1 with nothing tracked stores the current epoch seconds and
        // versionName in both the tracker and analytics. A count of 2 skips it even if nothing was
        // ever tracked.
        GlobalScope.launch(Dispatchers.IO) {
            val launchCount = appUsageTrackerModule.getLaunchCount()
            if (launchCount <= 1) {
                val firstOpenTracked = appUsageTrackerModule.isFirstOpenTracked()
                if (!firstOpenTracked) {
                    val timestamp = Instant.now().epochSecond
                    appUsageTrackerModule
                        .setFirstOpen(timestamp, versionName)
                    analyticsManager.setFirstSessionTimestamp(timestamp)
                    analyticsManager.setFirstSessionVersion(versionName)
                }
            }
        }
        // Needs the manifest meta-data and appUnlockRepository, and both are available by this
        // point.
        initRemoteServices()
        markFirstLaunch()
        PreferencesTracker.track(sharedPreferences, analyticsManager)
        initActivityLifecycle()
        initBilling()
        // Adjust starts with the token the app is configured with; a blank one leaves it off.
        AdjustWrapperFactory.provide().onCreate(this, getString(com.tordato.countryradios.R.string.adjust_app_token), getExpectedProcessName(),
            applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) { FirebaseCrashlytics.getInstance().recordException(it) }
        registerActivityTracker()
        homeTabsRepository = HomeTabsRepository(this)
        // Must run before initAppStartTrace, whose ads-enabled listener resets
        // favoritesRepository.
        initFavoritesRepository()
        initAppStartTrace()
        registerAppOpenTracker()
        // Reads both location permissions and reports the result to analytics at each process
        // start.
        updateLocationPermission()
    }

    /**
     * Throws Error when the meta-data is missing, and the !! calls throw when either key entry is
     * absent, so the manifest must contain both. ServiceInitializer is configured synchronously
     * and then started on Dispatchers.IO.
     */
    fun initRemoteServices() {
        val metaData = appMetaData ?: throw Error("could not access metadata")
        val serviceKey = metaData.getString(getString(AdKeys.metaDataServiceKey))
        val serviceSecret = metaData.getString(getString(AdKeys.metaDataServiceSecret))
        ServiceInitializer.init(serviceKey!!, serviceSecret!!, appUnlockRepository, appUsageTrackerModule)
        GlobalScope.launch(Dispatchers.IO) {
            ServiceInitializer.start(this@BaseApplication)
        }
    }

    /**
     * A missing meta-data bundle or billing key is passed on as an empty string. The connection
     * listener sets the unlock state from the stored purchase: unlocked with DebugFlags notified,
     * or locked. Each later purchase calls onPurchaseResult, reports the SKU price when one is
     * present, and unlocks.
     */
    fun initBilling() {
        val metaData = appMetaData
        val billingKey = metaData?.getString(getString(AdKeys.metaDataBillingKey))
        billingModule = BillingManager(this, getProductIds(), billingKey ?: "")
        billingModule.startConnection(object : BillingClient.Listener {
            override fun onInitialized(isPurchased: Boolean) {
                if (isPurchased) {
                    AppLog.debug("connect() wasPurchased=true")
                    appUnlockRepository.unlock()
                    DebugFlags.onPremiumUnlocked()
                } else {
                    AppLog.debug("connect() wasPurchased=false")
                    appUnlockRepository.lock()
                }
            }
        })
        billingModule.addListener(object : BillingClient.PurchaseListener {
            override fun onPurchased(skuPrice: AppSkuPrice?, alreadyOwned: Boolean) {
                onPurchaseResult(PurchaseInfo(skuPrice), alreadyOwned)
                // SKU, price and currency are reported only when skuPrice is not null. The unlock
                // below happens either way.
                skuPrice?.let { AdjustWrapperFactory.provide().reportInAppPurchased(it.sku, it.priceMicros, it.currencyCode) }
                appUnlockRepository.unlock()
                DebugFlags.onPremiumUnlocked()
            }
        })
    }

    /**
     * Attaches only the first activity created after this call to adsConsent. The callback
     * unregisters itself right after.
     */
    fun initActivityLifecycle() {
        adsConsent = ConsentManager(this@BaseApplication)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleListener {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                adsConsent.attachActivity(activity)
                unregisterActivityLifecycleCallbacks(this)
            }
        })
        startAppFlow()
    }

    /**
     * DebugFlags is initialized synchronously, and the rest waits in GlobalScope for consent info.
     * Unlocked installs skip all third-party SDKs. The consent init listener and consent analytics
     * are registered in every case, after the SDKs have finished starting.
     */
    fun startAppFlow() {
        val appKey = getAppKey()
        DebugFlags.init(
            this@BaseApplication,
            adsConsent,
            analyticsManager, appMetaData, appKey
        )
        GlobalScope.launch {
            awaitConsentInfo(adsConsent)
            DebugFlags.onConsentReady()
            // The unlock state is read once, at the moment consent info arrives.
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
        // consentRequired and consentString are read once here, before any child runs, and
        // initAudienceSdk gets those values. coroutineScope returns only when all children finish.
        // A child that throws cancels its siblings and rethrows into startAppFlow's coroutine.
        coroutineScope {
            val consentRequired = adsConsent.isConsentRequired()
            val consentString = adsConsent.getConsentString()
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
                launch { initPromoSdk() },
                launch { runInBackground { BradaNiaWrapper.init(this@BaseApplication) } },
                launch { SdkInitializer(this@BaseApplication, getString(com.tordato.countryradios.R.string.kpi_sdk_client_id), getString(com.tordato.countryradios.R.string.kpi_sdk_client_secret)) { !adsConsent.isConsentRequired() || adsConsent.getPersonalizedConsent() == true }.applyState() }
            )
        }
    }

    /**
     * Creates the repository and refreshes it once now. It then refreshes on every foreground and
     * saves progress on every background, each time in its own GlobalScope coroutine.
     */
    fun initFavoritesRepository() {
        favoritesRepository = createFavoritesRepository()
        GlobalScope.launch {
            favoritesRepository.refresh()
        }
        val observer = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                GlobalScope.launch {
                    favoritesRepository.refresh()
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                GlobalScope.launch {
                    favoritesRepository.saveProgress()
                }
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
    }

    // Each shown ad's revenue is added to the user's lifetime value and reported to Adjust.
    override fun onPaidEvent(type: RevenueSource, value: RevenueValue) {
        LtvTracker(analyticsManager, LtvPreferences(this), CrashReporter).trackLtv(type, value)
        // The amount is converted to micros and rounded, so 0.0025 becomes 2500.
        AdjustWrapperFactory.provide().reportAdmobAdsPaidEvent((value.amount * 1_000_000).roundToLong(), value.currency)
    }

    @Synchronized
    fun stopStartTrace() {
        if (!DebugFlags.isReady()) {
            return
        }

        val startTrace = appStartTrace
        if (startTrace == null) {
            return
        }
        appStartTrace = null
        startTrace.stop()
    }

    /**
     * String resources are read on the calling coroutine, and the SDK is initialized through
     * runInBackground. Only onConsentChanged is forwarded; consent results are ignored.
     */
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

    /**
     * On each consent result, the grant flag is applied through runInBackground. On a change it is
     * applied directly, and any Throwable is recorded to Crashlytics instead of propagating.
     */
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

    /**
     * Starts MeasurementSdk through runInBackground and forwards only consent changes.
     */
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

    /**
     * Follows the same pattern: init through runInBackground, then only consent changes are
     * forwarded.
     */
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

    /**
     * The first-launch flag defaults to true, so the very first call clears it and stores the
     * current time in milliseconds. Every later call finds false and changes nothing.
     */
    fun markFirstLaunch() {
        if (NotificationHelper.getBoolean(this, AdKeys.prefFirstLaunch, true)) {

            NotificationHelper.putBoolean(this, AdKeys.prefFirstLaunch, false)
            NotificationHelper.putLong(
                this,
                AdKeys.prefFirstLaunchTime,
                System.currentTimeMillis()
            )
        }
    }

    /**
     * Initializes InsightsSdk with its key through runInBackground and forwards only consent
     * changes.
     */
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

    /**
     * A result passes the whole ConsentRecord through runInBackground. A change passes the current
     * isConsentRequired value together with the grant flag, and any failure is recorded.
     */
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

    /**
     * A result sets personalization and a change sets consent, both through runInBackground. The
     * result's flag is captured before the hand-off.
     */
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

    /**
     * Disk cache of 5 × 1024 × 1024 = 5,242,880 bytes. setSingletonInstance throws
     * IllegalStateException when a singleton already exists, and in that case the existing one
     * stays.
     */
    fun initPicasso() {
        try {
            val picassoDownloader = OkHttp3Downloader(this, 5L * 1024 * 1024)
            val picasso = Picasso.Builder(this).downloader(picassoDownloader).build()
            Picasso.setSingletonInstance(picasso)
        } catch (ex: IllegalStateException) {
            AppLog.error("Could not customize Picasso downloader, using default parameters")
        }
    }

    /**
     * Initializes through runInBackground, then forwards consent changes.
     */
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

    /**
     * Same shape as initPartnerSdk for AdNetworkSdk: results go through runInBackground, and
     * changes are applied directly with failures recorded.
     */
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

    /**
     * Sends the full consent record and later grant flags to the API on Dispatchers.IO. No SDK is
     * initialized here.
     */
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

    /**
     * Initializes through runInBackground and forwards consent changes.
     */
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

    /**
     * Both flags are snapshots taken at registration. pendingConsent comes from DebugFlags.
     * personalizedConsent is false when consent is not required or when the stored personalized
     * value is null.
     */
    private fun trackConsentEvents() {
        val consentNotRequired =
            !adsConsent.isConsentRequired()
        val pendingConsent = AtomicBoolean(DebugFlags.hasPendingConsent())
        val personalizedConsent = if (consentNotRequired) AtomicBoolean(false) else AtomicBoolean(
            adsConsent.getPersonalizedConsent() ?: false
        )
        adsConsent.addConsentListener(object : ConsentListener {
            // Every request logs the popup display. The not-asked event is added only when consent
            // is not pending, the popup was not shown, and the user is not known to have chosen
            // personalized ads.
            override fun onConsentRequested(shown: Boolean) {
                analyticsManager.onCmpPopupDisplayed()
                if (!adsConsent.isConsentPending()) {
                    val notPersonalized = !personalizedConsent.get()
                    if (!shown && notPersonalized) {
                        analyticsManager.onConsentNotAsked()
                    }
                }
            }

            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {
                // The first result after a pending state consumes the flag, and every later result
                // sees false.
                val firstPendingResult = pendingConsent.getAndSet(false)

                // Starts ServiceInitializer again on each result without waiting for it.
                launchBackgroundTask()

                when (result.consentType) {
                    ConsentType.PERSONALIZED -> analyticsManager.onCmpChosePersonalizedAds()
                    ConsentType.NON_PERSONALIZED -> analyticsManager.onCmpChoseNonPersonalizedAds()
                    ConsentType.LIMITED_ADS -> analyticsManager.onCmpChoseLimitedAds()
                    ConsentType.NONE -> analyticsManager.onCmpChoseUnknown()
                }
                // Only PERSONALIZED counts as consented; the other three types map to REJECTED.
                val gdprState = when (result.consentType) {
                    ConsentType.PERSONALIZED -> AnalyticsEvents.GdprUserState.CONSENTED
                    ConsentType.NON_PERSONALIZED,
                    ConsentType.LIMITED_ADS,
                    ConsentType.NONE -> AnalyticsEvents.GdprUserState.REJECTED
                }
                analyticsManager.setGdprPopupResult(gdprState)
                // Repeat events fire only for results that are neither the first pending one nor
                // marked updated. For example, with pending true, a first PERSONALIZED result with
                // updated false logs no repeat. A later NON_PERSONALIZED result with updated false
                // stores false and logs a repeated rejection.
                if (!firstPendingResult && !updated) {
                    val personalized: Boolean = when (result.consentType) {
                        ConsentType.PERSONALIZED -> true
                        ConsentType.NON_PERSONALIZED,
                        ConsentType.LIMITED_ADS,
                        ConsentType.NONE -> false
                    }
                    personalizedConsent.set(personalized)
                    if (personalized) {
                        analyticsManager.onCmpPopupRepeatedAccepted()
                    } else {
                        analyticsManager.onCmpPopupRepeatedRejected()
                    }
                }
            }

            override fun onConsentChanged(granted: Boolean) {}
        })
    }

    /**
     * Shows the dialog only when DebugFlags has an enabled config and the launch count has reached
     * its minimum. With minSessions 3, a count of 2 shows nothing and a count of 3 shows the
     * dialog.
     */
    private fun showPrivacyDialog(activity: Activity) {
        val launchCount = appUsageTrackerModule.getLaunchCount()
        val dialogResources = DebugFlags.getPrivacyDialogConfig()
        if (dialogResources != null && dialogResources.isEnabled) {
            val minSessionsMet = launchCount >= dialogResources.minSessions
            if (minSessionsMet) {
                DebugFlags.showPrivacyDialog(activity, true)
            }
        }
    }

    /**
     * Reports one of three strings to analytics. With fine denied and coarse granted the result is
     * COARSE, and with neither granted it is REJECTED.
     */
    fun updateLocationPermission() {
        val hasCoarse: Int = ContextCompat.checkSelfPermission(
            this, "android.permission.ACCESS_COARSE_LOCATION"
        )
        val hasFine: Int = ContextCompat.checkSelfPermission(
            this, "android.permission.ACCESS_FINE_LOCATION"
        )
        val locationState: String

        // Fine wins over coarse.
        if (hasFine == PackageManager.PERMISSION_GRANTED) {
            locationState = "FINE"
        } else if (hasCoarse == PackageManager.PERMISSION_GRANTED) {
            locationState = "COARSE"
        } else {
            locationState = "REJECTED"
        }
        analyticsManager.setLocationPermission(locationState)
    }

    /**
     * The caller does not wait for the returned Job.
     */
    private fun launchBackgroundTask(): Job {
        return GlobalScope.launch {
            runInBackground {
                ServiceInitializer.start(this@BaseApplication)
            }
        }
    }

    /**
     * A failed init returns early. Otherwise DebugFlags is told ads are initialized. If no consent
     * update has been requested (false or null), requestConsentUpdate(true) is posted to the main
     * thread.
     */
    private fun registerConsentInitListener() {
        adsConsent.setInitListener(object : ConsentInitListener {
            override fun onInitialized(canRequestAds: Boolean, isFailed: Boolean, fromCache: Boolean) {
                if (isFailed) {
                    return
                }
                DebugFlags.onAdsInitialized()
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

    /**
     * Runs only in the expected process, so a null or different process name returns early. It
     * then reschedules only when a nonzero alarm timestamp is stored.
     */
    fun restoreScheduledAlarm() {
        if (currentProcessName != getExpectedProcessName()) {
            return
        }
        if (NotificationHelper.getLong(this, AdKeys.prefAlarmTimestamp, 0L) != 0L) {
            ExactAlarmPermissions.rescheduleAlarm(this)
        }
    }

    /**
     * Adds a Crashlytics breadcrumb with the activity's simple class name on each resume.
     */
    fun registerActivityTracker() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleListener {
            override fun onActivityResumed(activity: Activity) {
                FirebaseCrashlytics.getInstance().log("Resumed ${activity.javaClass.simpleName}")
            }
        })
    }

    /**
     * The keys are checked before the edit, so a stored alarm time or sleep duration is never
     * overwritten. Missing ones get 08:00 and 15. restoreScheduledAlarm runs afterwards.
     */
    fun initDefaultPreferences() {
        val preferences = sharedPreferences
        val defaultAlarmKey = getString(AdKeys.prefAlarmTime)
        val hasAlarmTime = preferences.contains(defaultAlarmKey)
        val defaultSleepKey = getString(AdKeys.prefSleepTimerDuration)
        val hasSleepTime = preferences.contains(defaultSleepKey)
        NotificationHelper.edit(this) { editor ->
            if (!hasAlarmTime) {
                editor.putString(defaultAlarmKey, "08:00")
            }
            if (!hasSleepTime) {
                editor.putInt(defaultSleepKey, 15)
            }
        }
        restoreScheduledAlarm()
    }


    /**
     * Four independent GlobalScope coroutines, with no order among them and nothing waiting for
     * them.
     */
    private fun startBackgroundInit() {
        GlobalScope.launch { initFirebase() }
        GlobalScope.launch { loadRemoteConfig() }
        GlobalScope.launch { initConsent() }
        GlobalScope.launch { initAds() }
    }

    // Starts the trace on the first created activity and drops it once no activity is started anymore
    protected fun trackAppStart(trace: Trace) {
        // Replaces any trace set earlier, such as the one from initAppStartTrace.
        appStartTrace = trace
        val isFirstActivity = AtomicBoolean(true)
        val startedActivities = AtomicInteger(0)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleListener {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Only the first activity created after this call starts the trace.
                if (isFirstActivity.getAndSet(false)) {
                    appStartTrace!!.start()
                }
            }

            override fun onActivityStarted(activity: Activity) {
                startedActivities.incrementAndGet()
            }

            override fun onActivityStopped(activity: Activity) {
                if (startedActivities.decrementAndGet() <= 0) {
                    appStartTrace = null
                }
                // The callback removes itself on the first stop of any activity. The null-out
                // above can therefore happen only on that first stop, and only if no other
                // activity is still started.
                unregisterActivityLifecycleCallbacks(this)
            }
        })
    }

    // Shows the app open ad when the app returns from the background
    private fun registerAppOpenTracking() {
        // isWarmStart starts true, so the very first started activity also qualifies. After that
        // it is set true again only when the started count falls to 0.
        val foregroundActivities = AtomicInteger(0)
        val isWarmStart = AtomicBoolean(true)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleListener {
            override fun onActivityStarted(activity: Activity) {
                // The short-circuit order matters. getAndSet runs only on the 0-to-1 transition
                // and clears the flag even when a fullscreen ad blocks the open ad, so that return
                // shows none.
                if (foregroundActivities.incrementAndGet() == 1 && isWarmStart.getAndSet(false) && !DebugFlags.isShowingFullscreenAd()) {
                    showAppOpenAd(activity)
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (foregroundActivities.decrementAndGet() <= 0) {
                    isWarmStart.set(true)
                }
            }
        })
    }

    /**
     * Reads the install ID and stores it with DeviceIdStore inside runSafely.
     */
    protected fun storeInstallId() {
        runSafely {
            val installId = AppIdentity.getInstallId()
            DeviceIdStore.store(installId)
        }
    }

    protected fun logConsentRequested() {
        runSafely { ConsentLogs.logConsentRequested() }
    }

    // Maps the granted consent purposes onto the tracker's consent flags
    protected fun updateConsentMode() {
        runSafely {
            val resolver = AdsConsentResolver
            // Purpose IDs from consents and legitimate interests are merged. For example, {1, 7}
            // makes analytics storage, ad storage and ad user data true but ad personalization
            // false. {3, 4} alone makes only ad personalization true.
            val purposes = resolver.getPurposeConsents(this).union(resolver.getLegitimateInterests(this))
            val analyticsStorage = purposes.contains(1)
            val adUserData = purposes.contains(1) && purposes.contains(7)
            val adPersonalization = purposes.contains(3) && purposes.contains(4)
            val adStorage = purposes.contains(1)
            eventTracker().dispatchStateChanged(analyticsStorage, adStorage, adUserData, adPersonalization)
        }
    }

    /**
     * On completion, tells DebugFlags that consent is ready and passes result.consentData to
     * setTcString. Start and failure do nothing.
     */
    protected val adsConsentCallback = object : ConsentCallback {
        override fun onConsentStarted(fromUser: Boolean) {}

        override fun onConsentCompleted(fromUser: Boolean, result: ConsentRecord) {
            DebugFlags.onConsentReady()
            AppHarbrSdk.setTcString(result.consentData)
        }

        override fun onConsentFailed(fromUser: Boolean) {}
    }

    /**
     * Forwards completion and failure, each with its fromUser flag, to ConsentPreferences.
     */
    protected val consentPreferencesCallback = object : ConsentCallback {
        override fun onConsentCompleted(fromUser: Boolean, result: ConsentRecord) {
            runSafely { ConsentPreferences.onConsentCompleted(this@BaseApplication, fromUser) }
        }

        override fun onConsentFailed(fromUser: Boolean) {
            runSafely { ConsentPreferences.onConsentFailed(this@BaseApplication, fromUser) }
        }
    }

    protected val deviceIdConsentCallback = object : ConsentCallback {
        override fun onConsentCompleted(fromUser: Boolean, result: ConsentRecord) {
            runSafely { DeviceIdStore.onConsentCompleted(true, result.consentData) }
        }

        override fun onConsentFailed(fromUser: Boolean) {
            // Failure uses runCatching and records any exception to Crashlytics directly.
            runCatching { DeviceIdStore.onConsentFailed(fromUser) }
                .exceptionOrNull()
                ?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        }
    }

    /**
     * Logs completion with canRequestAds and consentData; failures are not logged.
     */
    protected val analyticsConsentCallback = object : ConsentCallback {
        override fun onConsentCompleted(fromUser: Boolean, result: ConsentRecord) {
            runSafely { AnalyticsLogger.logConsentResult(this@BaseApplication, true, result.canRequestAds, result.consentData) }
        }

        override fun onConsentFailed(fromUser: Boolean) {}
    }

    /**
     * Each sync runs in its own GlobalScope coroutine, so the callback returns without waiting.
     */
    protected val consentSyncCallback = object : ConsentCallback {
        override fun onConsentCompleted(fromUser: Boolean, result: ConsentRecord) {
            GlobalScope.launch {
                runSafely { ConsentSyncer.syncStatus(this@BaseApplication, result.status) }
            }
        }

        override fun onConsentFailed(fromUser: Boolean) {
            GlobalScope.launch {
                runSafely { ConsentSyncer.syncFailure(this@BaseApplication, fromUser) }
            }
        }
    }

    protected val consentLogsCallback = object : ConsentCallback {
        override fun onConsentCompleted(fromUser: Boolean, result: ConsentRecord) {
            // canRequestAds is read before the logging is handed to runSafely.
            val canRequestAds = result.canRequestAds
            runSafely { ConsentLogs.logConsentResult(canRequestAds) }
        }

        override fun onConsentFailed(fromUser: Boolean) {
            runSafely { ConsentLogs.logConsentError(fromUser) }
        }
    }

    // Finishes a fullscreen ad activity after the configured timeout and reports how it was closed
    inner class AdAutoCloser : ActivityLifecycleListener {

        /**
         * The current timer. cancelCloseJob clears it both when the timer fires and when the ad
         * activity is destroyed.
         */
        @Volatile
        private var closeJob: Job? = null
        /**
         * Set only when a timer was started, so onActivityDestroyed reports an outcome only for
         * ads that had one.
         */
        private val isTracking = AtomicBoolean(false)
        /**
         * Tells onActivityDestroyed whether the timer or the user closed the ad.
         */
        val closedByTimer = AtomicBoolean(false)

        private fun cancelCloseJob() {
            if (closeJob == null) {
                return
            }
            closeJob?.cancel()
            closeJob = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (!DebugFlags.isAdActivity(activity)) {
                return
            }
            val timeoutSeconds = adCloseTimeoutSeconds
            // A timeout under 5 seconds turns the feature off for this ad.
            if (timeoutSeconds < 5) {
                isTracking.set(false)
                return
            }
            isTracking.set(true)
            closedByTimer.set(false)
            eventTracker().onAutoCloseInterstitialShown()
            // Runs on the main thread. With a timeout of 15 it waits 15000 ms, then finishes the
            // activity only if it is not already finishing or destroyed.
            closeJob = GlobalScope.launch(Dispatchers.Main) {
                delay(timeoutSeconds * 1000L)
                ensureActive()
                runSafely {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        closedByTimer.set(true)
                        activity.finish()
                    }
                }
                cancelCloseJob()
            }
        }

        /**
         * Cancels any pending timer, then reports either auto-closed or manually closed, depending
         * on closedByTimer.
         */
        override fun onActivityDestroyed(activity: Activity) {
            if (!DebugFlags.isAdActivity(activity)) {
                return
            }
            if (!isTracking.get()) {
                return
            }
            cancelCloseJob()
            if (closedByTimer.get()) {
                eventTracker().onInterstitialAutoClosed()
            } else {
                eventTracker().onUserClosedInterstitialManually()
            }
        }
    }

    /**
     * Writes Crashlytics breadcrumbs for process create, resume and pause. Other lifecycle events
     * are not logged.
     */
    class LifecycleLogger : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) { FirebaseCrashlytics.getInstance().log("Lifecycle app created") }
        override fun onResume(owner: LifecycleOwner) { FirebaseCrashlytics.getInstance().log("Lifecycle app resumed (foreground)") }
        override fun onPause(owner: LifecycleOwner) { FirebaseCrashlytics.getInstance().log("Lifecycle app paused (background)") }
    }


    // Starts every integration once, each step in its own coroutine
    fun startIntegrations(consentGranted: Boolean, consentString: String) {
        // compareAndSet lets only the first call through, and later calls are ignored even with
        // different consent values. The seven steps run concurrently as children of one coroutine
        // on Dispatchers.Default.
        if (startStage.compareAndSet(false, true)) {
            appScope.launch {
                launch { startErrorReporter() }
                launch { startAdConsent() }
                launch { refreshFavorites() }
                launch { syncFavorites() }
                launch { updateConsent(consentGranted, consentString) }
                launch { startReports() }
                launch { startAdUnits() }
            }
        }
    }

    /**
     * Runs ResetAction through runSafely, which starts ErrorReporter.
     */
    private fun startErrorReporter() {
        runSafely(ResetAction)
    }

    /**
     * Runs StopAction through runSafely, which calls AdConsent.init.
     */
    private fun startAdConsent() {
        runSafely(StopAction)
    }

    /**
     * Launches a further coroutine, so this step returns without waiting for the refresh.
     */
    private fun refreshFavorites() {
        appScope.launch { favoritesRepo.refresh() }
    }

    /**
     * As in refreshFavorites, the sync runs in its own coroutine.
     */
    private fun syncFavorites() {
        appScope.launch { favoritesRepo.sync() }
    }

    private fun updateConsent(granted: Boolean, consentString: String) {
        runSafely(UpdateConsentAction(granted, consentString))
    }

    private fun startReports() {
        runSafely(ReportDefaultAction)
    }

    private fun startAdUnits() {
        runSafely(ConsentDefaultAction)
    }

    /**
     * Each action below wraps one call in a Kotlin function object so it can be handed to
     * runSafely. The objects carry no data, and the classes capture their constructor arguments.
     */
    object ReportDefaultAction : () -> Unit {
        override fun invoke() {
            ReportHelper.onConsentResult()
        }
    }

    class ReportErrorAction(private val record: ConsentRecord) : () -> Unit {
        override fun invoke() {
            ErrorReporter.onConsentResult(true, record.consentString)
        }
    }

    class ConsentApplyAction(
        private val granted: Boolean
    ) : () -> Unit {
        override fun invoke() {
            adunits.AdUnitProvider.onConsentChanged(granted)
        }
    }

    class TrackingResultAction(
                                private val record: ConsentRecord
                              ) : () -> Unit {
        override fun invoke() {
            TrackingHelper.onConsentResult(true, record.consentString)
        }
    }

    class TrackingEnableAction(private val granted: Boolean) : () -> Unit {
        override fun invoke() {
            TrackingHelper.onConsentChanged(granted)
        }
    }

    object ConsentDefaultAction : () -> Unit {
        override fun invoke() {
            adunits.AdUnitProvider.onConsentResult()
        }
    }

    object StopAction : () -> Unit {
        override fun invoke() {
            AdConsent.init()
        }
    }
    
    class UpdateConsentAction(
        private val granted: Boolean,
        private val tcString: String
    ) : () -> Unit {
        override fun invoke() {
            ConsentUpdater.setTcString(granted, tcString)
        }
    }
    class UploadResultAction(
        private val app: BaseApplication,
        private val record: ConsentRecord
    ) : () -> Unit {
        override fun invoke() {
            UploadHelper.onConsentResult(app, record.consentData)
        }
    }

    class StartAction(
        private val record: ConsentRecord
    ) : () -> Unit {
        override fun invoke() {
            ConsentUpdater.updateTcString(true, record.consentString)
        }
    }

    object ResetAction: () -> Unit{
        override fun invoke() {
            ErrorReporter.start()
        }

    }

     /**
      * Results go through ReportDefaultAction. Changes call ReportHelper directly and record any
      * failure to Crashlytics.
      */
     class ReportListener : ConsentListener {
            override fun onConsentResult(granted: Boolean, result: ConsentRecord) {
                runSafely(ReportDefaultAction)
            }

            override fun onConsentChanged(granted: Boolean) {
                try {
                    ReportHelper.onConsentChanged()
                } catch (t: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            }
        }



    /**
     * Both results and changes go through actions: the record's consentString for results and the
     * grant flag for changes.
     */
    class TrackingListener : ConsentListener {
            override fun onConsentResult(granted: Boolean, result: ConsentRecord) {
                runSafely(TrackingResultAction(result))
            }

            override fun onConsentChanged(granted: Boolean) {
                runSafely(TrackingEnableAction(granted))
            }
        }


    /**
     * Results pass the record's consentString to ErrorReporter through an action. Changes call
     * ErrorReporter directly and record any failure.
     */
    class ReportErrorListener : ConsentListener {
            override fun onConsentResult(granted: Boolean, result: ConsentRecord) {
                runSafely(ReportErrorAction(result))
            }

            override fun onConsentChanged(granted: Boolean) {
                try {
                    ErrorReporter.onConsentChanged(granted)
                } catch (t: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            }
   }

    /**
     * Results trigger the ad unit provider's default handling, and changes pass the grant flag to
     * it, both through runSafely.
     */
    class ConsentListenerA : ConsentListener {
        override fun onConsentResult(granted: Boolean, result: ConsentRecord) {
            runSafely(ConsentDefaultAction)
        }
        override fun onConsentChanged(granted: Boolean) {
            runSafely(ConsentApplyAction(granted))
        }

    }

    /**
     * sInstance is set at the start of onCreate. Every accessor below throws
     * UninitializedPropertyAccessException before that.
     */
    companion object {
        private lateinit var sInstance: BaseApplication

        /**
         * getInstance, getActiveInstance and instance all return the same object as
         * requireInstance.
         */
        @JvmStatic
        fun getInstance(): BaseApplication = requireInstance

        @JvmStatic
        fun getActiveInstance(): BaseApplication = requireInstance

        val instance: BaseApplication
            @JvmName("instance") get() = requireInstance

        val requireInstance: BaseApplication
            get() {
                return sInstance
            }
    }
}

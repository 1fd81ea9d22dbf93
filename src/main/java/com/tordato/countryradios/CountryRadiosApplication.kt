/*
 * Supplies the application's own settings and services to BaseApplication: app key, process name,
 * product ids and favourites repository, plus lazily built remote config, ad set-up and AdConfig.
 * Most base hooks are left empty; initDependencies brings up Firebase and initAds brings up the ad
 * set-up. getInstance casts the base class's instance to this class.
 */
package com.tordato.countryradios

import ads.manager.AdsConfigManager
import android.app.Activity
import android.content.pm.PackageManager
import app.analytics.AnalyticsEvents
import app.application.BaseApplication
import app.events.RadioItem
import app.remoteconfig2.ConfigManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.FirebaseApp
import favorites.FavoritesRepository
import favorites.FavoritesRepositoryImpl
import purchases.PurchaseInfo

/**
 * The Country Radios application: the app's own parts on top of [BaseApplication].
 */
class CountryRadiosApplication : BaseApplication() {

    /**
     * A getter, so getAutoCloseSeconds is read again on every access rather than once.
     */
    override val adCloseTimeoutSeconds: Int
        get() = getAutoCloseSeconds()

    /** The app's remote config: grids, location prompt, tooltips and consent timing. */
    val uiRemoteConfig: ConfigManager by lazy { ConfigManager(this, analyticsManager) }

    /** The ad set-up; its ad unit ids are read from the manifest's meta-data. */
    val adsManager: AdsConfigManager by lazy {
        // Kotlin's lazy is synchronized by default, so the ad set-up is built once, on first
        // access; metaData is null when the manifest declares no meta-data, and it is passed on as
        // is.
        val metadata = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        AdsConfigManager(this, metadata, getString(R.string.appharbr_api_key))
    }

    /** Told of favourite changes by the browse screens; see [AdConfig]. */
    val adConfig: AdConfig by lazy { AdConfig(this) }

    /**
     * Exposed only as read-only LiveData through getAppLifecycle; it starts with no value set.
     */
    private val currentPlayable = MutableLiveData<RadioItem?>()

    /** The app's current playable, which the mini player shows while the session has none. */
    fun getAppLifecycle(): LiveData<RadioItem?> = currentPlayable

    override fun initDependencies() {
        // Firebase must be up before BaseApplication logs to Crashlytics; the init provider may
        // already have started it.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this)
        }
    }

    override fun initAppComponents() {}

    override fun getAppKey(): String = packageName

    /**
     * The package name is Android's default name for the app's main process, so processes declared
     * with their own name differ from it.
     */
    override fun getExpectedProcessName(): String = packageName

    override fun getProductIds(): List<String> = CountryRadiosBillingSkus.APP_UNLOCK_SKUS

    override fun createFavoritesRepository(): FavoritesRepository = FavoritesRepositoryImpl.getInstance(this)

    override suspend fun runStartupTasks(): Any? = null

    override fun onPurchaseResult(purchase: PurchaseInfo, isRestored: Boolean) {}

    override fun eventTracker(): AnalyticsEvents = analyticsManager

    override fun initFirebase() {}

    override fun loadRemoteConfig() {}

    override fun initConsent() {}

    override fun initAds() {
        // An empty AppHarbr key leaves it off.
        adsManager.apply {
            initSdk()
            fetchRemoteConfig()
            refreshAppHarbrParams()
        }
    }

    override fun showAppOpenAd(activity: Activity) {}

    companion object {
        /**
         * Lets Java call CountryRadiosApplication.getInstance() without going through Companion;
         * the cast throws if the running application is another class.
         */
        @JvmStatic
        fun getInstance(): CountryRadiosApplication = BaseApplication.getInstance() as CountryRadiosApplication

        val instance: CountryRadiosApplication
            /**
             * Renamed for Java to instance(), since the default getter name getInstance() would
             * clash with the static method above.
             */
            @JvmName("instance") get() = getInstance()
    }
}

package com.tordato.countryradios

import android.app.Activity
import app.analytics.AnalyticsEvents
import app.application.BaseApplication
import app.remoteconfig2.ConfigManager
import com.google.firebase.FirebaseApp
import favorites.FavoritesRepository
import favorites.FavoritesRepositoryImpl
import purchases.PurchaseInfo

/**
 * The Country Radios application: the app's own parts on top of [BaseApplication].
 */
class CountryRadiosApplication : BaseApplication() {

    override val adCloseTimeoutSeconds: Int
        get() = getAutoCloseSeconds()

    /** The app's remote config: grids, location prompt, tooltips and consent timing. */
    val uiRemoteConfig: ConfigManager by lazy { ConfigManager(this, analyticsManager) }

    // <data: search> The ad configuration the favourite toggles report to. Ads are stood in, so a
    // removed favourite has nothing to release.
    val adConfig = AdConfig()

    class AdConfig {
        fun release() {}
    }
    // </data: search>

    override fun initDependencies() {
        // Firebase must be up before BaseApplication logs to Crashlytics; the init provider may
        // already have started it.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this)
        }
    }

    override fun initAppComponents() {}

    override fun getAppKey(): String = packageName

    override fun getExpectedProcessName(): String = packageName

    override fun getProductIds(): List<String> = CountryRadiosBillingSkus.APP_UNLOCK_SKUS

    override fun createGamesRepository(): FavoritesRepository = FavoritesRepositoryImpl.getInstance(this)

    override suspend fun runStartupTasks(): Any? = null

    override fun onPurchaseResult(purchase: PurchaseInfo, isRestored: Boolean) {}

    override fun eventTracker(): AnalyticsEvents = analyticsManager

    override fun initFirebase() {}

    override fun loadRemoteConfig() {}

    override fun initConsent() {}

    override fun initAds() {}

    override fun showAppOpenAd(activity: Activity) {}

    companion object {
        @JvmStatic
        fun getInstance(): CountryRadiosApplication = BaseApplication.getInstance() as CountryRadiosApplication

        val instance: CountryRadiosApplication
            @JvmName("instance") get() = getInstance()
    }
}

/*
 * Builds the banner, premium banner, rectangle, native and AppHarbr ad factories from the
 * application's metadata Bundle. Most of them pair an "admob_premium" configuration with an
 * "admob" one. Every factory is created once during construction, and the metadata is read only
 * then. Afterwards, fetchRemoteConfig reorders the native selector from remote config.
 * refreshAppHarbrParams sets the shared ready flag and params that the factories' enableAppHarbr
 * lambdas read when a network is created, and it initializes the AppHarbr SDK when those params
 * change.
 */
package ads.manager

import ads.AdSdk
import ads.BannerAdsConfiguration
import ads.InterstitialAdsConfiguration
import ads.SimpleAdsConfiguration
import ads.factory.HarbrNetworkFactory
import ads.factory.NetworkFactory
import amazon.AmazonUnitId
import android.app.Application
import android.os.Bundle
import app.ui.styles.AdKeys
import app.ads.harbr.AppHarbrSdk
import appharbrads.AppHarbrNetwork
import appharbrads.AppHarbrNetworkImpl
import params.AppHarbrParams
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import logging.Logger
import app.network.factory.NativeAdsFactory
import app.network.factory.NativeSelectorImpl
import network.factory.AbstractNetworkFactory
import network.factory.NetworkAdapterFactory

class AdsConfigManager(
    private val application: Application,
    metadata: Bundle?,
    private val appHarbrApiKey: String
) : AdsManager {

    /**
     * Properties are initialized in declaration order, so each create function runs before ready
     * and appHarbrParams are set up. The captured lambdas only read those fields later, when they
     * are invoked.
     */
    override val bannerFactory = createBannerFactory(metadata)

    override val premiumBannerFactory = createPremiumBannerFactory(metadata)

    override val isPremiumEnabled = hasPremiumIds(metadata)

    override val rectangleFactory = createRectangleFactory(metadata)

    override val nativeFactory: AbstractNetworkFactory = createNativeFactory(metadata)

    override val nativeSelector = createNativeSelector(metadata)

    override val appHarbrFactory: AppHarbrNetwork = createAppHarbrFactory(metadata)

    /**
     * Shared by every enableAppHarbr lambda and recomputed by each refreshAppHarbrParams call. It
     * is true only after the API key is non-blank and the remote flag is on.
     */
    private var ready = false
    /**
     * Assigned only in refreshAppHarbrParams. The banner and rectangle lambdas test ready first,
     * so && short-circuits before this lateinit field is read while it is unset.
     */
    private lateinit var appHarbrParams: AppHarbrParams

    // ------------------------------------------------------
    // Init SDKs
    // ------------------------------------------------------

    override fun initSdk() {
        // Only configures mobile ads. The AppHarbr SDK itself is initialized in
        // refreshAppHarbrParams once remote config allows it.
        AppHarbrSdk.configureMobileAds(application)
    }


    // ------------------------------------------------------
    // Main ad keys
    // ------------------------------------------------------

    private fun createAppHarbrFactory(metadata: Bundle?) : AppHarbrNetwork {
        // A null Bundle or a missing key gives an empty ad unit id instead of failing.
        val adUnitId = metadata?.getString(application.getString(AdKeys.appHarbrAdUnitKey)) ?: ""
        val configuration = SimpleAdsConfiguration(
            nickname = "admob",
            adSdk = AdSdk.ADMOB,
            adUnitId = adUnitId
        )
        return AppHarbrNetworkImpl(configuration)
    }

    // ------------------------------------------------------
    // Banner
    // ------------------------------------------------------

    private fun createBannerFactory(metadata: Bundle?) : NetworkFactory {
        // Each id falls back to an empty string when the metadata or key is absent, so the factory
        // is always built with both configurations.
        val bannerIdPremium = metadata?.getString(application.getString(AdKeys.bannerIdPremiumKey)) ?: ""
        val configurationPremium = BannerAdsConfiguration(
            nickname = "admob_premium",
            adSdk = AdSdk.ADMOB,
            adUnitId = bannerIdPremium,
            amazonSlotGroupId = "Tordato_SlotGroup_Banners_Premium"
        )
        val bannerIdClassic = metadata?.getString(application.getString(AdKeys.bannerIdKey)) ?: ""
        val configurationClassic = BannerAdsConfiguration(
            nickname = "admob",
            adSdk = AdSdk.ADMOB,
            adUnitId = bannerIdClassic,
            amazonSlotGroupId = "Tordato_SlotGroup_Banners"
        )
        // The default order names "admob_premium" before "admob", and both match the nicknames
        // above, so createNetwork can resolve either one.
        return HarbrNetworkFactory(
            configurations = listOf(
                configurationPremium,
                configurationClassic
            ),
            defaultNetworksOrder = bannerNetworksOrder,
            enableAppHarbr = { ready && appHarbrParams.isBannerEnabled },
            admobEnabled = false
        )
    }

    // ------------------------------------------------------
    // Premium banner
    // ------------------------------------------------------

    private fun createPremiumBannerFactory(metadata: Bundle?) : NetworkFactory {
        // Reads the premium-banner metadata keys instead of the regular banner keys. Apart from
        // these keys and admobEnabled = true, it builds the same configurations as
        // createBannerFactory.
        val bannerIdPremium = metadata?.getString(application.getString(AdKeys.premiumBannerIdPremiumKey)) ?: ""
        val configurationPremium = BannerAdsConfiguration(
            nickname = "admob_premium",
            adSdk = AdSdk.ADMOB,
            adUnitId = bannerIdPremium,
            amazonSlotGroupId = "Tordato_SlotGroup_Banners_Premium"
        )

        val bannerIdClassic = metadata?.getString(application.getString(AdKeys.premiumBannerIdKey)) ?: ""
        val configurationClassic = BannerAdsConfiguration(
            nickname = "admob",
            adSdk = AdSdk.ADMOB,
            adUnitId = bannerIdClassic,
            amazonSlotGroupId = "Tordato_SlotGroup_Banners"
        )
        return HarbrNetworkFactory(
            configurations = listOf(
                configurationPremium,
                configurationClassic
            ),
            defaultNetworksOrder = bannerNetworksOrder,
            enableAppHarbr = { ready && appHarbrParams.isBannerEnabled },
            admobEnabled = true
        )
    }

    /**
     * Requires both premium banner keys to hold non-blank values. A null Bundle, a missing key or
     * a whitespace-only value gives false; for example, values "x" and "  " give false because the
     * second is blank.
     */
    private fun hasPremiumIds(metadata: Bundle?): Boolean {
        if (metadata != null) {
            val bannerIdPremium = metadata.getString(application.getString(AdKeys.premiumBannerIdPremiumKey))
            // This reads premiumBannerIdKey, the same key that createPremiumBannerFactory uses for
            // its "admob" configuration.
            val interstitialIdPremium = metadata.getString(application.getString(AdKeys.premiumBannerIdKey))
            if (bannerIdPremium != null && bannerIdPremium.isBlank().not() &&
                interstitialIdPremium != null && interstitialIdPremium.isBlank()
                    .not()
            ) {
                return true
            }
        }
        return false
    }

    // ------------------------------------------------------
    // Rectangle
    // ------------------------------------------------------

    private fun createRectangleFactory(metadata: Bundle?) : NetworkFactory {
        // Both rectangle configurations use a fixed 300x250 custom size and no Amazon slot group.
        val bannerIdPremium = metadata?.getString(application.getString(AdKeys.rectangleIdPremiumKey)) ?: ""
        val configurationPremium = BannerAdsConfiguration(
            nickname = "admob_premium",
            adSdk = AdSdk.ADMOB,
            adUnitId = bannerIdPremium,
            customSize = BannerAdsConfiguration.CustomSize(
                width = 300,
                height = 250
            ),
            amazonSlotGroupId = null
        )
        val bannerIdClassic = metadata?.getString(application.getString(AdKeys.rectangleIdKey)) ?: ""
        val configurationClassic = BannerAdsConfiguration(
            nickname = "admob",
            adSdk = AdSdk.ADMOB,
            adUnitId = bannerIdClassic,
            customSize = BannerAdsConfiguration.CustomSize(
                width = 300,
                height = 250
            ),
            amazonSlotGroupId = null
        )
        return HarbrNetworkFactory(
            configurations = listOf(
                configurationPremium,
                configurationClassic
            ),
            defaultNetworksOrder = bannerNetworksOrder,
            enableAppHarbr = { ready && appHarbrParams.isRectangleEnabled },
            admobEnabled = false
        )
    }

    // ------------------------------------------------------
    // Native
    // ------------------------------------------------------

    private fun createNativeFactory(metadata: Bundle?) : AbstractNetworkFactory {
        // Unlike the banner factories, the AppHarbr gate here depends on ready alone, and only the
        // "admob" entry carries an Amazon slot id.
        val bannerIdPremium = metadata?.getString(application.getString(AdKeys.nativeIdPremiumKey)) ?: ""
        val interstitialId = metadata?.getString(application.getString(AdKeys.nativeIdKey)) ?: ""
        val configurations: List<InterstitialAdsConfiguration> = listOf(
            InterstitialAdsConfiguration(
                nickname = "admob_premium",
                adSdk = AdSdk.ADMOB,
                adUnitId = bannerIdPremium,
                amazonSlotId = null
            ),
            InterstitialAdsConfiguration(
                nickname = "admob",
                adSdk = AdSdk.ADMOB,
                adUnitId = interstitialId,
                amazonSlotId = AmazonUnitId.INTER
            )
        )
        return NetworkAdapterFactory(
            configurations = configurations,
            defaultNetworksOrder = nativeNetworksOrder,
            enableAppHarbr = { ready }
        )
    }

    // ------------------------------------------------------
    // Native
    // ------------------------------------------------------

    private fun createNativeSelector(metadata: Bundle?) : NativeAdsFactory {
        // Uses native-ads keys that differ from those in createNativeFactory, and missing values
        // become empty ids.
        val id = metadata?.getString(application.getString(AdKeys.nativeAdsIdPremiumKey)) ?: ""
        val idClassic = metadata?.getString(application.getString(AdKeys.nativeAdsIdKey)) ?: ""
        val configurations: List<SimpleAdsConfiguration> = listOf(
            SimpleAdsConfiguration(
                nickname = "admob_premium",
                adSdk = AdSdk.ADMOB,
                adUnitId = id
            ),
            SimpleAdsConfiguration(
                nickname = "admob",
                adSdk = AdSdk.ADMOB,
                adUnitId = idClassic
            )
        )
        return NativeSelectorImpl(
            configurations = configurations,
            defaultNetworksOrder = nativeAdsNetworksOrder,
            enableAppHarbr = { ready }
        )
    }

    fun applyNativeSelection(config: FirebaseRemoteConfig) {
        try {
            // The value is split on commas, trimmed, and stripped of empty entries. For example,
            // "admob, admob_premium," becomes ["admob", "admob_premium"], and an empty string
            // gives an empty list. Any exception is logged and leaves the previous order
            // unchanged.
            nativeSelector.networksOrder = (
                config.getString("HUAWEI_ADS_SELECT_NATIVES_V2")
                    .split(",")
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
            )
        } catch (e: Exception) {
            Logger.error(e, "Error selecting natives")
        }
    }

    private fun fetchAppHarbrParams(): AppHarbrParams {
        val rc = FirebaseRemoteConfig.getInstance()
        val config = rc.getValue("APPHARBR_PARAMS")
        return when (config.source) {
            // Remote values and in-app default values are parsed. A null parse result, or any
            // other source such as the static fallback for an unknown key, gives the defaults.
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                AppHarbrParams.factory.parse(config.asString()) ?: AppHarbrParams.factory.defaults()
            }
            else -> AppHarbrParams.factory.defaults()
        }
    }

    private fun isAppHarbrEnabledRemotely(): Boolean {
        val rc = FirebaseRemoteConfig.getInstance()
        val enabledValue = rc.getValue("ENABLE_APPHARBR")
        // A key that is neither fetched nor given an in-app default reports the static source,
        // which disables AppHarbr.
        return when (enabledValue.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> {
                enabledValue.asBoolean()
            }
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                enabledValue.asBoolean()
            }
            else -> {
                false
            }
        }
    }

    override fun fetchRemoteConfig() {
        // Applies the values the singleton currently holds; nothing here fetches or activates new
        // ones.
        FirebaseRemoteConfig.getInstance().also { remoteConfig ->
            applyNativeSelection(remoteConfig)
        }
    }

    override fun refreshAppHarbrParams() {
        // If the key is blank or the remote flag is off, ready turns false even when params were
        // set earlier, so networks created afterwards get AppHarbr disabled.
        ready = appHarbrApiKey.isBlank().not() && isAppHarbrEnabledRemotely()
        if (ready.not()) {
            return
        }
        val newParams = fetchAppHarbrParams()
        // The SDK is initialized on the first call that passes the ready check. After that, it is
        // initialized again only when the fetched params differ, by equals, from the stored ones.
        if (::appHarbrParams.isInitialized) {
            if (appHarbrParams == newParams) {
                return
            }
        }
        appHarbrParams = newParams
        AppHarbrSdk.initialize(
            application = application,
            apiKey = appHarbrApiKey,
            appHarbrParams = appHarbrParams
        )
    }

    companion object {
        /**
         * Each order lists the premium nickname first, and its names match the nicknames used by
         * the configurations built above.
         */
        private val nativeNetworksOrder = listOf(
            "admob_premium",
            "admob"
        )

        private val bannerNetworksOrder = listOf(
            "admob_premium",
            "admob"
        )

        private val nativeAdsNetworksOrder = listOf(
            "admob_premium",
            "admob"
        )
    }
}

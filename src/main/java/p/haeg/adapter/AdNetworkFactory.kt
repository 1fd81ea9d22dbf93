/*
 * Builds the adapter object that wraps one mediated ad. createAdapterForSdk uses the SDK already
 * set in mediatorExtraData, or resolves one from the placement configuration in AdSdkManager and
 * the adapters known to AdapterManager. It writes the result back into the params, then
 * createAdapterForFormat routes by ad format to a per-format factory that maps the SDK to a
 * concrete adapter class. Banner, interstitial, rewarded and native first try a bidding handler
 * when bidding data is present, and fall back to the per-SDK mapping if that handler is null. A
 * null result means no adapter was built, including when construction threw.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

/**
 * Factory that creates the adapters between a mediated ad network and this SDK.
 * */

object AdNetworkFactory  {

    /**
     * Resolves the ad network of the ad and creates the adapter for its format.
     * */
    fun createAdapterForSdk(adNetworkParams: AdNetworkParams): AdObjectHolder? {
        // 1 - Find the most matching Ad network for this SDK (ex. Applovin Banner to Applovin)
        val adNetworkSdk = if (adNetworkParams.mediatorExtraData.adSdk == AdSdk.NONE) resolveSdk(adNetworkParams.mediatorExtraData.mediatorSdk, adNetworkParams.mediatorExtraData.adUnitId ?: "", adNetworkParams.mediatorExtraData.isDirect, adNetworkParams.adId, adNetworkParams.mediatorExtraData.adFormat) else adNetworkParams.mediatorExtraData.adSdk
        // 2 - If found, create an adapter with it
        return if (adNetworkSdk != null && adNetworkSdk != AdSdk.NONE) {
            // The resolved SDK is written back because every per-format factory switches on
            // mediatorExtraData.adSdk, not on a local value.
            adNetworkParams.mediatorExtraData.adSdk = adNetworkSdk
            createAdapterForFormat(adNetworkParams)
        } else {
            // Reached when resolution gave null or NONE, so unknown networks produce no adapter.
            null
        }
    }

    /**
     * With no configuration at all, any format is allowed. Otherwise the SDK must be enabled and
     * must have no placement entry for this format. Example: configuration present, SDK enabled,
     * placements list it with BANNER gives false for BANNER but true for INTERSTITIAL.
     */
    fun isAdFormatAllowed(adNetworkSdk: AdSdk, adFormat: AdFormat): Boolean {
        return AdSdkManager.configuration == null || (isSdkEnabled(adNetworkSdk) && !isSdkConfigured(adNetworkSdk, adFormat));
    }

    /**
     * Membership is checked by ClassChecker against the configured SDK list, which is null when no
     * configuration is loaded.
     */
    fun isSdkEnabled(sdk: AdSdk): Boolean {
        return ClassChecker.containsSdk(AdSdkManager.configuration?.getAdSdks(), sdk)
    }

    fun createBannerAdapter(adNetworkParams: AdNetworkParams): AdObjectHolder? {

        // A non-null bidding handler wins and returns at once. A null one falls through to the
        // per-SDK mapping below.
        if (adNetworkParams.hasBidding) {
            AdNetworkHandlerFactory.createHandler(com.appharbr.sdk.engine.adformat.AdFormat.BANNER, adNetworkParams)?.let { return AdSessionHolder(it) }
        }
        // SDKs without a branch here, such as MOLOCO or NONE, yield null.
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.PREBID -> AdSessionHolder(AdapterFactory().createAdapter(adNetworkParams))
            AdSdk.ADCOLONY -> AdSessionHolder(BannerListenerWrapper(adNetworkParams))
            AdSdk.ADMOB -> AdSessionHolder(NetworkAdHandler(adNetworkParams, AdSdk.ADMOB, AdFormat.BANNER))
            AdSdk.APPLOVIN -> AppLovinBannerProvider(adNetworkParams)
            AdSdk.GAM -> AdSessionHolder(NetworkAdHandler(adNetworkParams, AdSdk.GAM, AdFormat.BANNER))
            AdSdk.IRONSOURCE -> AdSessionHolder(NetworkAdHandler(adNetworkParams, AdSdk.IRONSOURCE, AdFormat.BANNER))
            AdSdk.INMOBI -> AdSessionHolder(NetworkAdHandler(adNetworkParams, AdSdk.INMOBI, AdFormat.BANNER))
            AdSdk.MESON -> AdSessionHolder(NetworkAdHandler(adNetworkParams, AdSdk.MESON, AdFormat.BANNER))
            AdSdk.MINTEGRAL -> AdSessionHolder(NetworkAdHandler(adNetworkParams, AdSdk.MINTEGRAL, AdFormat.BANNER))
            AdSdk.FYBER -> CustomViewAdapter(adNetworkParams)
            AdSdk.UNITY -> AdSessionHolder(UnityBannerResult(adNetworkParams))
            AdSdk.VUNGLE -> VungleBannerProvider(adNetworkParams)
            AdSdk.CHARTBOOST -> ChartboostBannerAdapter(adNetworkParams)
            AdSdk.PANGLE -> PangleBannerAdapter(adNetworkParams)
            AdSdk.BIGO_ADS -> BigoBannerAdapter(adNetworkParams)
            AdSdk.FACEBOOK -> FacebookBannerHandler(adNetworkParams)
            AdSdk.YANDEX -> YandexBannerProvider(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetBannerAdapter(adNetworkParams)
            AdSdk.BID_MACHINE -> BannerAdStrategy(adNetworkParams)
            else -> null
        }
    }

    /**
     * Chooses the reflection ids by the runtime type of adView: a Google NativeAd, a
     * NativeCustomFormatAd, or anything else including null. Only the first id differs between the
     * three; the object and custom-object ids are shared.
     */
    fun createNativeAdWrapper(adNetworkParams: AdNetworkParams): AdObjectHolder? {
        val adView = adNetworkParams.adView
        val result = if (adView is NativeAd) {
            NativeAdWrapper(
                adNetworkParams.mediatorExtraData.adSdk, adNetworkParams.mediatorExtraData,
                AdmobGamNativeAdReflectionIds(
                    AdCidType.ADMOB_GAM_UNIFIED_NATIVE_JSON,
                    AdCidType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    AdCidType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT));
        } else if (adView is NativeCustomFormatAd) {
            NativeAdWrapper(
                adNetworkParams.mediatorExtraData.adSdk, adNetworkParams.mediatorExtraData,
                AdmobGamNativeAdReflectionIds(
                    AdCidType.ADMOB_GAM_UNIFIED_CUSTOM_FORMAT_NATIVE_JSON,
                    AdCidType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    AdCidType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT));
        } else {
            NativeAdWrapper(
                adNetworkParams.mediatorExtraData.adSdk, adNetworkParams.mediatorExtraData,
                AdmobGamNativeAdReflectionIds(
                    AdCidType.ADMOB_GAM_UNIFIED_NATIVE_JSON_2,
                    AdCidType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    AdCidType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT));
        }
        // The chosen wrapper is paired with a NativeAdJsonMapper, and the pair is wrapped for the
        // native adapter path.
        return NativeAdAdapterWrapper(adNetworkParams, AdDataPair(NativeAdJsonMapper(), result));
    }

    fun createInterstitialAdapter(adNetworkParams: AdNetworkParams): AdObjectHolder? {
        if (adNetworkParams.hasBidding) {
            // Same bidding-first rule as banners, with the INTERSTITIAL format passed to the
            // handler.
            AdNetworkHandlerFactory.createHandler(com.appharbr.sdk.engine.adformat.AdFormat.INTERSTITIAL, adNetworkParams)?.let { return AdSessionHolder(it) }
        }
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.PREBID -> AdSessionHolder(AdNetworkAdapterFactory().createAdapter(adNetworkParams))
            AdSdk.ADCOLONY -> AdSessionHolder(AdEventSession(adNetworkParams))
            AdSdk.ADMOB -> AdMobInterstitialAdapter(adNetworkParams)
            AdSdk.APPLOVIN -> ApplovinInterstitialHandler(adNetworkParams)
            AdSdk.GAM -> InterstitialAdapter3(adNetworkParams)
            AdSdk.INMOBI -> InterstitialMediatorHandler(adNetworkParams)
            AdSdk.IRONSOURCE -> AdSessionHolder(NetworkAdHandler(adNetworkParams, AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL))
            AdSdk.MINTEGRAL -> AdSessionHolder(AdLoadResult(adNetworkParams))
            AdSdk.FYBER -> AdSessionHolder(FyberInterstitialFactory().createAdapter(adNetworkParams))
            AdSdk.UNITY -> AdSessionHolder(UnityInterstitialAd(adNetworkParams))
            AdSdk.VUNGLE -> AdNetworkAdObjectProvider(adNetworkParams)
            AdSdk.CHARTBOOST -> ChartboostInterstitialAdNetwork(adNetworkParams)
            AdSdk.PANGLE -> AdSessionHolder(PangleInterstitialAdapter(adNetworkParams))
            AdSdk.BIGO_ADS -> BigoInterstitialProvider(adNetworkParams)
            AdSdk.FACEBOOK -> FacebookInterstitialAdNetwork(adNetworkParams)
            AdSdk.YANDEX -> YandexInterstitialHandler(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetAdNetworkHandlerParams(adNetworkParams)
            AdSdk.BID_MACHINE -> MediatorInterstitialAdapter(adNetworkParams)
            else -> null
        }
    }

    /**
     * Native bidding differs from the other formats: the helper returns an AdDataPair, which is
     * wrapped in NativeAdAdapterWrapper instead of AdSessionHolder.
     */
    fun createNativeAdapter(adNetworkParams: AdNetworkParams): AdObjectHolder? {
        if (adNetworkParams.hasBidding) {
            createNativeHelper(adNetworkParams)?.let {
                return NativeAdAdapterWrapper(adNetworkParams, it)
            }
        }
        val adView = adNetworkParams.adView
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.ADMOB -> createNativeAdWrapper(adNetworkParams)
            AdSdk.GAM -> createNativeAdWrapper(adNetworkParams)
            // When adView is null, the pair carries a null ad object instead of an AppLovin
            // adapter.
            AdSdk.APPLOVIN -> NativeAdAdapterWrapper(adNetworkParams, AdDataPair(MaxNativeAdSerializer(), if (adView != null) AppLovinNativeAdapter(adView, adNetworkParams.mediatorExtraData) else null))
            AdSdk.FACEBOOK -> NativeAdAdapterWrapper(adNetworkParams, AdDataPair(JsonAdDataExtractor(), FacebookNativeAd(adNetworkParams.mediatorExtraData)))
            AdSdk.INMOBI -> InMobiNativeAdapter(adNetworkParams)
            AdSdk.MINTEGRAL -> NativeAdAdapterWrapper(adNetworkParams, AdDataPair(JsonAdDataExtractor(), NativeAdViewModel(adView, adNetworkParams.mediatorExtraData)))
            AdSdk.VUNGLE -> NativeAdapter(adNetworkParams)
            AdSdk.BIGO_ADS -> BigoNativeAdProcessor(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetNativeAdapter2(adNetworkParams)
            AdSdk.BID_MACHINE -> NativeAdAdapter(adNetworkParams)
            else -> null
        }
    }

    /**
     * The native bidding handler is always requested with AdType2.NATIVE_AD, whatever the network.
     */
    fun createNativeHelper(adNetworkParams: AdNetworkParams): AdDataPair? {
        return AdNetworkHandlerFactory.createNativeHandler(adNetworkParams.mediatorExtraData, adNetworkParams.adView, adNetworkParams.bidding, adNetworkParams.adId, AdType2.NATIVE_AD)
    }

    fun createRewardedAdapter(adNetworkParams: AdNetworkParams): AdObjectHolder? {
        if (adNetworkParams.hasBidding) {
            // Same bidding-first rule, with the REWARDED format passed to the handler.
            AdNetworkHandlerFactory.createHandler(com.appharbr.sdk.engine.adformat.AdFormat.REWARDED, adNetworkParams)?.let { return AdSessionHolder(it) }
        }
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.PREBID -> AdSessionHolder(PrebidRewardedVastAdapter(adNetworkParams))
            AdSdk.ADCOLONY -> AdSessionHolder(AdColonyRewardedAdapter(adNetworkParams))
            // The AdMob rewarded handler is also given a list holding the AdActivity class name.
            AdSdk.ADMOB -> AdSessionHolder(NetworkAdHandler(adNetworkParams, AdSdk.ADMOB, AdFormat.REWARDED, listOf("com.google.android.gms.ads.AdActivity")))
            AdSdk.APPLOVIN -> ApplovinRewardedStrategy(adNetworkParams)
            AdSdk.GAM -> GamRewardedAdapter(adNetworkParams)
            AdSdk.INMOBI -> InMobiRewardedWrapper(adNetworkParams)
            AdSdk.IRONSOURCE -> AdSessionHolder(IronSourceRewardedAd2(adNetworkParams))
            AdSdk.MINTEGRAL -> MintegralRewardedHandler(adNetworkParams)
            AdSdk.FYBER -> AdSessionHolder(FyberRewardedFactory().createAdapter(adNetworkParams))
            AdSdk.UNITY -> AdSessionHolder(RewardedUnityAdapter(adNetworkParams))
            AdSdk.VUNGLE -> RewardedAdNetworkHandler(adNetworkParams)
            AdSdk.CHARTBOOST -> ChartboostRewardedAdNetwork(adNetworkParams)
            AdSdk.FACEBOOK -> FacebookRewardedAdapter2(adNetworkParams)
            AdSdk.PANGLE -> PangleRewardedHandlerParams(adNetworkParams)
            AdSdk.BIGO_ADS -> BigoRewardedAdNetwork(adNetworkParams)
            AdSdk.YANDEX -> RewardedAdResolver(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetRewardedProcessor(adNetworkParams)
            AdSdk.BID_MACHINE -> RewardedMediatorHandler(adNetworkParams)
            AdSdk.MOLOCO -> MolocoRewardedLoader(adNetworkParams)
            else -> null
        }
    }

    /**
     * Rewarded interstitial has no bidding path and maps only ADMOB and GAM; every other SDK gives
     * null.
     */
    fun createRewardedInterstitialAdapter(adNetworkParams: AdNetworkParams): AdObjectHolder? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.ADMOB -> AdSessionHolder(AdmobRewardedInterstitialAdapter(adNetworkParams))
            AdSdk.GAM -> AdSessionHolder(GamRewardedInterstitialAdapter(adNetworkParams))
            else -> null
        }
    }

    fun createAdapterForFormat(adNetworkParams: AdNetworkParams): AdObjectHolder? {
        // Any Throwable raised while building an adapter is logged and turned into a null result
        // instead of propagating to the caller.
        try {
            return when (adNetworkParams.mediatorExtraData.adFormat) {
                AdFormat.BANNER -> createBannerAdapter(adNetworkParams)
                AdFormat.INTERSTITIAL -> createInterstitialAdapter(adNetworkParams)
                AdFormat.REWARDED -> createRewardedAdapter(adNetworkParams)
                AdFormat.REWARDED_INTERSTITIAL -> createRewardedInterstitialAdapter(adNetworkParams)
                AdFormat.NATIVE -> createNativeAdapter(adNetworkParams)
                else -> null
            }
        } catch (ex: Throwable) {
            ErrorLogger.log(ex)
        }
        return null
    }

    /**
     * Groups ADMOB and GAM so placement matching can treat the two Google SDKs as interchangeable.
     */
    fun isGoogleSdk(sdk: AdSdk): Boolean {
        return sdk == AdSdk.ADMOB || sdk == AdSdk.GAM
    }

    /**
     * Returns true only when a configuration and a placements map both exist, and an entry keyed
     * by this SDK has the format as a key. A missing configuration, a missing map or no matching
     * entry all give false.
     */
    fun isSdkConfigured(sdk: AdSdk, adFormat: AdFormat): Boolean {
        val sdkConfig = AdSdkManager.configuration;
        if (sdkConfig != null) {
            val adNetworkConfig = sdkConfig.getAdNetworksPlacements();
            if (adNetworkConfig == null)
                return false;
            val filteredAdNetworksBySdk = adNetworkConfig.
            filter { (key, _) ->
                key.equals(sdk)
            }.map { it.value };

            // When no entry matches the SDK, this branch is skipped and the method falls to the
            // final false.
            if(filteredAdNetworksBySdk.isNotEmpty()){
                return filteredAdNetworksBySdk.any { it -> it.containsKey(adFormat)}
            }

        }
        return false;
    }


    /**
     * Keeps only the networks that have placements for the format, then takes the first one whose
     * placement list for that format contains adId. Which match is first follows the map's
     * iteration order.
     */
    fun findSdkForPlacement(sdk: AdSdk, adId: String, adFormat: AdFormat): AdSdk? {

        val sdkConfiguration = AdSdkManager.configuration;

        if (sdkConfiguration != null) {
            val adNetworks = sdkConfiguration.getAdNetworksPlacements();

            if (adNetworks != null) {

                val filteredAdNetworks = adNetworks.
                filter { (_, value) ->
                    value.containsKey(adFormat)
                }
                // When no network lists this adId for the format, null is returned and the caller
                // falls back to adapter lookup.
                val filteredAdNetworksByPlacement = filteredAdNetworks
                    .filter { (_, value) ->
                        value[adFormat]?.contains(adId) == true
                    }.entries.firstOrNull() ?: return null
                // If both the caller's SDK and the matched one are Google SDKs, the caller's is
                // kept. Example: sdk=GAM matched under ADMOB returns GAM, so ADMOB and GAM are
                // never swapped.
                if (isGoogleSdk(sdk) && isGoogleSdk(filteredAdNetworksByPlacement.key)){
                    return sdk;
                }
                return filteredAdNetworksByPlacement.key;
            }
        }

        return null
    }

    /**
     * Nothing is resolved while AdSdkManager.isReady is true; the method returns null at once.
     */
    fun resolveSdk(sdk: AdSdk, adUnitId: String, isDirect: Boolean, adId: String, adFormat: AdFormat): AdSdk? {
        if (AdSdkManager.isReady) {
            return null;
        }
        val newSdk: AdSdk =
            if (!isDirect) {
                val resolvedSdk = findSdkForPlacement(sdk, adId, adFormat)
                if (resolvedSdk == null) {
                    var sdkByAdapter = AdapterManager.getInstance().getAdSdkByAdapter(sdk, adId, adFormat)// see if we will find sdk through existing adapters
                    if (sdkByAdapter != null && !isAdFormatAllowed(sdkByAdapter, adFormat)) {
                        sdkByAdapter = null
                    }

                    sdkByAdapter ?: AdSdk.NONE
                } else {
                    resolvedSdk
                }
            } else {
                // A direct ad keeps the caller's SDK unchanged.
                sdk;
            }
        return if (newSdk == AdSdk.NONE) {
            // Only the NONE outcome is logged. An SDK whose format AdapterManager does not support
            // returns null silently in the next branch.
            logUnsupportedAdNetwork(sdk, adUnitId, adId, adFormat)
            null;
        }
        else if (!AdapterManager.getInstance().isAdFormatSupported(newSdk, adFormat)) {
            null
        } else {
            newSdk
        }
    }

    /**
     * The log message includes the description, whether initialization is in progress and whether
     * any adapters are loaded. The context carries the ad unit id, SDK and format; the caller
     * passes adId as the description.
     */
    fun logUnsupportedAdNetwork(sdk: AdSdk, adUnitId: String, description: String, adFormat: AdFormat) {
        DebugLog.log(
            ErrorType.AD_NETWORK_NOT_SUPPORTED,
            "Do not support Ad Network with this description: ${description}" +
                    "\n Is Initialization Done: ${AdSdkManager.initInProgress.get()}" +
                    "\n Adapter Loaded? ${AdapterManager.getInstance().hasAdapters()}" , AdContext(adUnitId, null).apply {
                this.adSdk = sdk
                this.adFormat = adFormat
            }
        )
    }
}

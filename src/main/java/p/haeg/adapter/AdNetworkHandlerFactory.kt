/*
 * Chooses the mediated ad handler for a mediator SDK and ad format. createHandler routes banner,
 * interstitial and rewarded requests to one builder per format. For GAM, each builder fills an
 * AdViewDataHolder through buildRequest and lets one or more resolvers turn it into an adapter.
 * For ADMOB and MAX, it builds a Prebid adapter only when hasMatchingBidder finds a configured
 * adapter name inside the ad id. createNativeHandler makes the same split for native ads but needs
 * an InAppBidding and returns an AdDataPair, while any other mediator goes through
 * onUnsupportedFormat and gets null.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

object AdNetworkHandlerFactory {

    /** Does nothing; called for mediators that have no handler for the format. */
    fun onUnsupportedFormat(format: AdFormat) {}

    /**
     * Formats other than banner, interstitial and rewarded get null, and no handler is built for
     * them.
     */
    fun createHandler(adFormat: AdFormat, adNetworkParams: AdNetworkParams): MediatedAd? {
        val adProperties = adNetworkParams.mediatorExtraData
        val adHandler: MediatedAd? = when (adFormat) {
            AdFormat.BANNER -> createHandlerForSdk(
                mediatorSdk = adProperties.mediatorSdk,
                params = adNetworkParams
            )
            AdFormat.INTERSTITIAL -> createInterstitialHandler(
                mediatorSdk = adProperties.mediatorSdk,
                params = adNetworkParams
            )
            AdFormat.REWARDED -> createRewardedHandler(
                mediatorSdk = adProperties.mediatorSdk,
                params = adNetworkParams
            )
            else -> null
        }
        // Once a handler exists, the mediatorSdk in its event context is overwritten with the
        // handler's own getAdSdk value, or NONE when that is null. Later readers therefore see the
        // handler's SDK rather than the mediator that was passed in.
        adHandler?.getEventContext()?.mediatorExtraData?.apply {
            mediatorSdk = adHandler?.getAdSdk() ?: AdSdk.NONE
        }

        return adHandler
    }

    /**
     * Builds the banner handler; the ADMOB and MAX branches differ only in the ref id type given
     * to PrebidBannerAdapter4.
     */
    fun createHandlerForSdk(mediatorSdk: AdSdk, params: AdNetworkParams
    ): MediatedAd? {
        return when (mediatorSdk) {
            AdSdk.GAM -> {
                val cidType = AdCidType.GAM_BANNER_JSON
                val adViewData = buildRequest(cidType, params)
                // All three resolvers are constructed up front but asked in list order, and the
                // first non-null result wins. If NimbusBidHandler returns null and
                // PrebidCacheResolver returns a factory, AmazonBidMatcher is never asked; if all
                // three return null, the branch yields null.
                val handlers = listOf<AdResultFactory>(
                    NimbusBidHandler(params),       // highest priority
                    PrebidCacheResolver(params),
                    AmazonBidMatcher(params),
                )
                for (handler in handlers) {
                    val adapterFactory = handler.createResult(adViewData)
                    if (adapterFactory != null) {
                        return adapterFactory.createAdapter(params)
                    }
                }
                null
            }

            AdSdk.ADMOB -> if (hasMatchingBidder(params.adId, mediatorSdk, AdFormat.BANNER)) {
                PrebidBannerAdapter4(params, PrebidMediationRefIdParams(AdCidType.PREBID_ADMOB_BANNER_MRAID_WEBVIEW))
            } else null

            AdSdk.MAX -> if (hasMatchingBidder(params.adId, mediatorSdk, AdFormat.BANNER)) {
                PrebidBannerAdapter4(params, PrebidMediationRefIdParams(AdCidType.PREBID_MAX_BANNER_MRAID_WEBVIEW))
            } else null

            else -> {
                onUnsupportedFormat(AdFormat.BANNER)
                null
            }
        }
    }

    /**
     * The adapter object is always looked up under GAM whatever the mediator, using the format
     * stored in the params. If it is not an AdConfigResolver the holder gets a null config, and
     * loadData receives the ad view only through a WeakReference.
     */
    fun buildRequest(
        cidType: AdCidType,
        params: AdNetworkParams
    ): AdViewDataHolder {
        val adProperties = params.mediatorExtraData
        val format = adProperties.adFormat
        val baseConfig = AdapterManager.getInstance().getAdapterObject(AdSdk.GAM, format)
        return AdViewDataHolder(
            config = baseConfig as? AdConfigResolver,
            mediationSdk = adProperties.mediatorSdk,
            adFormat = format,
            refId = cidType
        ).apply { loadData(WeakReference(params.adView)) }
    }

    /**
     * Builds the interstitial handler. GAM consults only PrebidCacheResolver, and ADMOB and MAX
     * make the identical AdHandlerFactory call, so only the bidder check tells those two branches
     * apart.
     */
    fun createInterstitialHandler(
        mediatorSdk: AdSdk,
        params: AdNetworkParams
    ): MediatedAd? {
        return when (mediatorSdk) {
            AdSdk.GAM -> {
                val cidType = AdCidType.GAM_INTERSTITIAL_JSON
                val viewDataHolder = buildRequest(cidType, params)
                PrebidCacheResolver(params).createResult(viewDataHolder)?.createAdapter(params)
            }

            AdSdk.ADMOB -> if (hasMatchingBidder(params.adId, mediatorSdk, AdFormat.INTERSTITIAL)) {
                AdHandlerFactory().createAdHandler(params)
            } else null

            AdSdk.MAX -> if (hasMatchingBidder(params.adId, mediatorSdk, AdFormat.INTERSTITIAL)) {
                AdHandlerFactory().createAdHandler(params)
            } else null

            else -> {
                onUnsupportedFormat(AdFormat.INTERSTITIAL)
                null
            }
        }
    }

    /**
     * Builds the rewarded handler; the ADMOB and MAX branches each pass three ref ids, for the
     * webview, dialog and ExoPlayer variants, to RewardedVastAdapter2.
     */
    fun createRewardedHandler(
        mediatorSdk: AdSdk,
        params: AdNetworkParams
    ): MediatedAd? {
        return when (mediatorSdk) {
            AdSdk.GAM -> {
                val cidType = AdCidType.GAM_REWARDED_JSON
                val viewDataHolder = buildRequest(cidType, params)
                PrebidCacheResolver(params).createResult(viewDataHolder)?.createAdapter(params)
            }

            AdSdk.ADMOB -> if (hasMatchingBidder(params.adId, mediatorSdk, AdFormat.REWARDED)) {
                RewardedVastAdapter2(
                    params,
                    PrebidMediationRefIdParams(
                        AdCidType.PREBID_ADMOB_REWARDED_VAST_WEBVIEW,
                        AdCidType.PREBID_ADMOB_REWARDED_VAST_DIALOG,
                        AdCidType.PREBID_ADMOB_REWARDED_VAST_EXOPLAYER
                    )
                )
            } else null
            AdSdk.MAX -> if (hasMatchingBidder(params.adId, mediatorSdk, AdFormat.REWARDED)) {
                RewardedVastAdapter2(
                    params,
                    PrebidMediationRefIdParams(
                        AdCidType.PREBID_MAX_REWARDED_VAST_WEBVIEW,
                        AdCidType.PREBID_MAX_REWARDED_VAST_DIALOG,
                        AdCidType.PREBID_MAX_REWARDED_VAST_EXOPLAYER
                    )
                )
            } else null

            else -> {
                onUnsupportedFormat(AdFormat.REWARDED)
                null
            }
        }
    }

    // ---------- Native ----------
    fun createParams(
        mediatorExtraData: MediatorExtraData,
        adView: Any?,
        bidding: InAppBidding?
    ) = AdNetworkParams(
        eventsBridge = AdVerificationReporter(),
        mediatorExtraData = mediatorExtraData,
        adView = adView,
        eventBus = EventBus(DispatcherHolder.createScope()),
        bidding = bidding
    )

    fun createNativeHandler(
        mediatorExtraData: MediatorExtraData,
        adView: Any?,
        bidding: InAppBidding?,
        eventId: String?,
        nativeFormatClass: AdType2
    ): AdDataPair? {
        // Without an InAppBidding no native handler can be made, so null is returned before the
        // mediator is even checked.
        val inAppBidding = bidding ?: return null
        return when (mediatorExtraData.mediatorSdk) {
            AdSdk.GAM -> {
                // Each createParams call builds a new AdVerificationReporter and an EventBus on a
                // newly created scope, so every native handler gets its own.
                val params = createParams(mediatorExtraData, adView, inAppBidding)
                val gamBidHandler = PrebidCacheResolver(params)
                // The resolver gets no view data here; only a BidderInfo result is used, and a
                // null config in it also yields null.
                val resolved = gamBidHandler.createResult(null)
                if (resolved is BidderInfo) {
                    resolved.config?.createBidAdapter(
                        adView,
                        inAppBidding,
                        mediatorExtraData,
                        nativeFormatClass,
                        resolved.bidderUUID
                    )
                } else null
            }
            // Unlike the other formats, the bidder check here matches against eventId instead of
            // params.adId.
            AdSdk.ADMOB -> if (hasMatchingBidder(eventId, mediatorExtraData.mediatorSdk, AdFormat.NATIVE)) {
                AdDataPair(
                    NativeAdJsonMapper(),
                    PrebidInAppBiddingAd(
                        inAppBidding,
                        PrebidCacheIdTracker(
                            createParams(mediatorExtraData, adView, inAppBidding),
                            AdCidType.PREBID_ADMOB_NATIVE_STRING_UUID
                        ),
                        mediatorExtraData,
                        nativeFormatClass
                    )
                )
            } else null
            AdSdk.MAX -> if (hasMatchingBidder(eventId, mediatorExtraData.mediatorSdk, AdFormat.NATIVE)) {
                AdDataPair(
                    NativeAdJsonMapper(),
                    PrebidInAppBiddingAd(
                        inAppBidding,
                        PrebidCacheIdTracker(
                            createParams(mediatorExtraData, adView, inAppBidding),
                            AdCidType.PREBID_MAX_NATIVE_STRING_UUID
                        ),
                        mediatorExtraData,
                        nativeFormatClass
                    )
                )
            } else null
            else -> {
                onUnsupportedFormat(AdFormat.NATIVE)
                null
            }
        }
    }

    // ---------- Shared ----------
    fun hasMatchingBidder(
        eventId: String?,
        mediatorSdk: AdSdk,
        adFormat: AdFormat
    ): Boolean {
        // A null eventId can match no adapter name, so the result is false.
        eventId ?: return false
        val adapterConfig = AdapterManager.getInstance().getAdapterObject(mediatorSdk, adFormat)
        // Matching is by substring: with adapter names ["Alpha"], an eventId of "x.Alpha.y"
        // returns true. The result is false when the config is not an AdConfigProvider, when it
        // has no bidder config or names, or when the name list is empty.
        return (adapterConfig as? AdConfigProvider)?.getBidderConfig()?.adapterNames
            ?.any { eventId.contains(it) } ?: false
    }
}

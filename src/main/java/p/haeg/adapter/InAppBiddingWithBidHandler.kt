package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * This is fixed to Nimbus banners, with no activities to track and no ad placement.
 */
class InAppBiddingWithBidHandler(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapterBase(
        adNetworkParams,
        AdFeatureChain(
            featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adNetworkSdk = AdSdk.NIMBUS,
                activityName = emptyList(),
                adFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                mediationVersion = adNetworkParams.mediatorExtraData.version,
                adPlacement = null
            )
        )
    ) {

    init {
        bindAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun onAdDisplayed(adObject: Any?) {

    }

    override fun attachListener(adObject: Any?, ad: NetworkAd?) {
        // adapter becomes null when there is no bidding data.
        adapter = networkParams.bidding?.let {
            NimbusAdDataSource(
                it,
                networkParams.metaDataExtractor as NimbusMetaDataExtractor,
                ad,
                AdHtmlType.NATIVE_BANNER_AD
            )
        }
    }

    /**
     * Display never waits for a verification result.
     */
    override fun shouldWaitForVerification(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(ad: Any?) {
        // Nothing loads without bidding data. The base class then receives the bidding object, not
        // the ad argument.
        networkParams.bidding ?: return

        super.onAdLoaded(networkParams.bidding)

        // The listener is read once, so the async callback reports to the one present now.
        val listener = webViewListener
        // The search for a WebView starts at the Nimbus response and goes to depth 10, reporting
        // each hit to the listener.
        AdObjectFactory.findObject(
            WebView::class.java, NimbusBiddingResponseHelper.getNimbusResponse(networkParams),
            10
        ) { view ->
            listener.onWebViewFound(view as WebView)
        }

    }

}

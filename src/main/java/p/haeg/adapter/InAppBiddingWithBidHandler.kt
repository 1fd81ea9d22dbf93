/*
 * Adapter for a Nimbus bid shown as a banner. Its feature chain is fixed to NIMBUS and BANNER, and
 * the constructor calls initAd on the ad view. createAdWrapper wraps the bidding data in a
 * NimbusAdDataSource. onAdLoaded hands that bidding data to the base class and then searches the
 * Nimbus response for a WebView to attach to jsWrapperFlow.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class InAppBiddingWithBidHandler(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapterBase(
        adNetworkParams,
        AdFeatureChain(
            params = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.NIMBUS,
                displayActivityClassNameList = emptyList(),
                adFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = null
            )
        )
    ) {

    /**
     * This runs after the base constructor, so initAd sees the feature chain already built.
     */
    init {
        initAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun onAdDisplayed(adObject: Any?) {

    }

    override fun createAdWrapper(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // adWrapper becomes null when there is no bidding data.
        adWrapper = getNetworkParams().bidding?.let {
            // adView must be a NimbusBidHandler2 here, or the cast throws.
            NimbusAdDataSource(
                it,
                getNetworkParams().adView as NimbusBidHandler2,
                mediatorExtraData,
                AdHtmlType.NATIVE_BANNER_AD
            )
        }
    }

    /**
     * The verification status is DO_NOT_WAIT for this adapter.
     */
    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(ad: Any?) {
        // Without bidding data the load is ignored, and the ad argument is never used.
        getNetworkParams().bidding ?: return

        super.onAdLoaded(getNetworkParams().bidding)

        // jsWrapperFlow is read once, and the callback attaches to this captured value when the
        // view is found.
        val listener = jsWrapperFlow
        AdObjectFactory.findObject(
            WebView::class.java, NimbusBiddingResponseHelper.getNimbusResponse(getNetworkParams()),
            10
        ) { view ->
            listener.attachWebView(view as WebView)
        }

    }

}

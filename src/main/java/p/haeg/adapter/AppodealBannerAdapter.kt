/*
 * Verifies Appodeal banner ads. verifyAd first runs the base check and then takes one of two
 * paths: it reports the ad as not verified, or it wraps the ad in MediatorExtraData and hands that
 * to AdNetworkFactory. In the second path it keeps the returned handle and mediated adapter in the
 * inherited adHandle and adapter fields. startVerification later passes the ad object to that same
 * adapter, so the ad reaches an adapter only after verifyAd has built one.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AppodealBannerAdapter(mediationParams: MediationParams) : BaseAdController<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        winEventUrl: String?,
        placement: String?,
        networkAdUnitId: String?,
        mediationId: String?,
        extraData: Map<String, Any?>?,
        adVerificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            adUnitId,
            adNetworkSdk,
            winEventUrl,
            placement,
            networkAdUnitId,
            mediationId,
            extraData,
            adVerificationListener
        )
        // When the SDK has a verification reason, the ad is reported and no view or adapter is
        // built, so adapter keeps whatever value it already had.
        if (blockIfUnverified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT
        // A null winEventUrl is replaced with an empty string before the view is created.
        val adView = createAdView(adObject, winEventUrl ?: "", adUnitId)
        adView.adId = adUnitId
        // A null mediationId falls back to networkAdUnitId.
        adView.mediationUnitId = mediationId ?: networkAdUnitId
        adView.extras = extraData
        adView.placementId = placement
        adView.mediatorSdk = adNetworkSdk

        val factory = AdNetworkFactory
        adHandle = factory.createAdapterForSdk(
            createAdapter(adObject, adView, adVerificationListener)
        )
        // adHandle may be null. Then adapter also becomes null, and the method returns
        // DO_NOT_WAIT.
        adapter = adHandle?.getMediatedAd()
        // The weak reference may already be cleared, in which case onAdLoaded receives null.
        adapter?.onAdLoaded(adHandle?.weakRef?.get())
        return adapter?.getVerificationStatus() ?: VerificationStatus.DO_NOT_WAIT
    }

    private fun blockIfUnverified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        // A null reason means the SDK is not blocked, so the listener is not called and
        // verification continues.
        val reason = getVerificationReason(adNetworkSdk) ?: return false
        qualityListenerRef?.onAdNotVerified(
            adObject,
            AdFormat.BANNER,
            reason,
            adNetworkSdk.id.toInt(),
            adNetworkSdk.getName(),
            System.currentTimeMillis()
        )
        return true
    }

    override fun startVerification(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        winEventUrl: String?,
        placement: String?,
        networkAdUnitId: String?,
        mediationId: String?,
        extraData: Map<String, Any?>?,
        adQualityListener: AdQualityListener?
    ) {
        super.startVerification(
            adObject,
            adUnitId,
            adNetworkSdk,
            winEventUrl,
            placement,
            networkAdUnitId,
            mediationId,
            extraData,
            adQualityListener
        )
        // This does nothing while adapter is null, for example when verifyAd stopped early.
        adapter?.setAdObject(adObject)
    }

    fun createAdView(view: Any, verificationParams: String?, adUnitId: Any?): MediatorExtraData =
        MediatorExtraData(AdSdk.APPODEAL, view, AdFormat.BANNER, verificationParams)
}

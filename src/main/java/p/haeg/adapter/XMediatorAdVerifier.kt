/*
 * Verifies an XMediator rewarded ad through the shared BaseAdController flow. verifyAd runs the
 * base verification first. If a not-verified reason exists for the SDK, it tells the quality
 * listener and returns DO_NOT_WAIT. Otherwise it builds mediator data, wraps it with
 * createAdapter, gets a handle from AdNetworkFactory, and takes the status from the handle's
 * mediated ad. startVerification later passes the ad object to that same stored adapter, so it has
 * effect only after verifyAd has set one.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class XMediatorAdVerifier(mediationParams: MediationParams) :
    BaseAdController<Any>(mediationParams) {

    fun createVerificationRequest(
        view: Any, mediationId: String?, adUnitId: Any?
    ): MediatorExtraData {
        // The format is fixed to REWARDED, and the SDK starts as XMEDIATOR until verifyAd replaces
        // it with the caller's sdk.
        return MediatorExtraData(
            AdSdk.XMEDIATOR,
            view,
            AdFormat.REWARDED,
            mediationId
        )
    }

    override fun verifyAd(
        adObject: Any, placementId: String?, sdk: AdSdk,
        mediationId: String?, bidId: String?, adUnitId: String?, adapterAdUnitId: String?,
        extras: Map<String, Any?>?, listener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject, placementId, sdk, mediationId,
            bidId, adUnitId, adapterAdUnitId, extras, listener
        )
        if (notifyIfNotVerified(sdk, adObject)) return VerificationStatus.DO_NOT_WAIT

        // The request's ad id is set below from placementId, and its unit id from mediationId
        // here.
        val verificationRequest = createVerificationRequest(adObject, mediationId ?: "", placementId)
        verificationRequest.apply {
            this.adId = placementId
            // The adapter-level unit id wins over adUnitId when both are present.
            this.mediationUnitId = adapterAdUnitId ?: adUnitId
            this.extras = extras
            // The request's placementId carries the bid id, while the caller's placementId went to
            // adId above.
            this.placementId = bidId
            this.adSdk = sdk
        }

        val networkParams = createAdapter(adObject, verificationRequest, listener)

        adHandle = AdNetworkFactory
            .createAdapterForSdk(networkParams)

        // A missing handle or mediated ad leaves status null, which becomes DO_NOT_WAIT below.
        val status = adHandle?.let { handle ->
            adapter = handle.getMediatedAd()
            adapter?.let { adNetworkHandler ->
                adNetworkHandler.onAdLoaded(handle.weakRef.get())
                adNetworkHandler.getVerificationStatus()
            }
        }

        return status ?: VerificationStatus.DO_NOT_WAIT
    }

    override fun startVerification(
        adObject: Any,
        placementId: String?,
        sdk: AdSdk,
        mediationId: String?,
        bidId: String?,
        adUnitId: String?,
        adapterAdUnitId: String?,
        extras: Map<String, Any?>?,
        qualityListener: AdQualityListener?,
    ) {
        super.startVerification(
            adObject, placementId, sdk,
            mediationId, bidId, adUnitId, adapterAdUnitId,
            extras, qualityListener,
        )
        adapter?.let {
            it.setAdObject(adObject)
        }
    }

    fun notifyIfNotVerified(
        source: AdSdk,
        view: Any
    ): Boolean {
        val reason = getVerificationReason(source)
        // A non-null reason reports the ad as not verified with the current time in milliseconds
        // and returns true, which makes verifyAd stop early.
        return if (reason != null) {
            qualityListenerRef?.onAdNotVerified(
                view,
                AdFormat.REWARDED,
                reason,
                source.id,
                source.name,
                System.currentTimeMillis()
            )
            true
        } else false
    }
}

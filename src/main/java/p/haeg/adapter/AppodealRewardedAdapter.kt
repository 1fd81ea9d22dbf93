/*
 * Verifies an Appodeal rewarded ad after the base checks. A reason from getVerificationReason is
 * reported and answered with DO_NOT_WAIT. Otherwise the arguments are packed into
 * MediatorExtraData, and AdNetworkFactory returns a holder that is kept in adHandle. The holder's
 * mediated ad is kept in adapter, told of the load, and supplies the status. startVerification
 * later passes the ad object to that adapter, so that step has effect only after a successful
 * verifyAd.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Rewarded-format controller that verifies an ad object and reports it as an Appodeal rewarded ad.
 */
internal class AppodealRewardedAdapter(mediationParams: MediationParams) :
    BaseAdController<Any>(mediationParams) {

    /**
     * Example: impressionId null, placementName null and networkPlacementId "p7" give an empty
     * network ad unit and mediation unit id "p7", with adUnitId as the ad id and networkName as
     * the placement id.
     */
    override fun verifyAd(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        impressionId: String?,
        networkName: String?,
        networkPlacementId: String?,
        placementName: String?,
        extras: Map<String, Any?>?,
        adHandleListener: AdVerificationListener?
    ): VerificationStatus {
        // The base call's returned status is discarded; the one decided below is returned instead.
        super.verifyAd(
            adObject,
            adUnitId,
            adNetworkSdk,
            impressionId,
            networkName,
            networkPlacementId,
            placementName,
            extras,
            adHandleListener
        )
        // When the SDK gives a reason not to verify, the ad is reported unverified and nobody
        // waits for a verdict.
        if (checkAndReportNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT
        val networkAd =
            createAdView(
                adObject,
                impressionId.orEmpty(),
                adUnitId
            ).apply {
                adId = adUnitId
                // A placement name wins over the network placement id; both null leaves the
                // mediation unit id null.
                mediationUnitId = placementName ?: networkPlacementId
                this.extras = extras
                placementId = networkName
                // Replaces the APPODEAL mediator set by createAdView with the SDK passed in.
                mediatorSdk = adNetworkSdk
            }
        // The holder is stored even when null, so a failed creation clears any previous holder.
        val adHandle = AdNetworkFactory.createAdapterForSdk(createAdapter(adObject, networkAd, adHandleListener))
        this.adHandle = adHandle
        // A null holder leaves adapter unchanged, so a handler from an earlier call stays even
        // though adHandle is cleared.
        if (adHandle != null) {
            adapter = adHandle.getMediatedAd()
            // The handler learns of the load before its status is read; a missing handler falls
            // through to DO_NOT_WAIT.
            adapter?.run {
                // The object comes through the holder's weak reference and may already be null.
                onAdLoaded(adHandle.weakRef.get())
                verificationStatus
            }?.let { return it }
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Returns true only when a non-verification reason exists; the report goes out only if a
     * quality listener is set.
     */
    fun checkAndReportNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        // The let block ends in true, so false comes only from the elvis when the reason is null;
        // the SDK id is converted with toInt for the listener.
        return this.getVerificationReason(adNetworkSdk)?.let { reason ->
            this.qualityListenerRef?.onAdNotVerified(
                adObject,
                AdFormat.REWARDED,
                reason,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            true
        } ?: false
    }


    override fun startVerification(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        impressionId: String?,
        networkName: String?,
        networkPlacementId: String?,
        placementName: String?,
        extras: Map<String, Any?>?,
        adQualityListener: AdQualityListener?
    ) {
        super.startVerification(adObject, adUnitId, adNetworkSdk, impressionId, networkName, networkPlacementId, placementName, extras, adQualityListener)
        // The ad object is passed on only after the base class has started verification.
        adapter?.setAdObject(adObject)
    }


    /**
     * Always Appodeal rewarded, whatever the mediation source; the ad unit id is ignored here.
     */
    fun createAdView(view: Any, impressionId: String, adUnitId: Any?) =
        MediatorExtraData(AdSdk.APPODEAL, view, AdFormat.REWARDED, impressionId)

}

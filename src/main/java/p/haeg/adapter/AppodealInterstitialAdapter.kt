/*
 * Verifies an Appodeal interstitial after the base checks. A reason from getVerificationReason is
 * reported to the quality listener and answered with DO_NOT_WAIT. Otherwise the arguments are
 * packed into MediatorExtraData, AdNetworkFactory builds a request, and the request's mediated ad
 * is kept in adapter, told of the load and asked for its status. startVerification later gives
 * that adapter the ad object.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AppodealInterstitialAdapter(mediationParams: MediationParams) : BaseAdController<Any>(mediationParams) {

    /**
     * Example: uuid null, unitId "u1" and adUnitId null give an empty network ad unit and
     * mediation unit id "u1", with sessionHash as the ad id and encodedYardStick as the placement
     * id.
     */
    override fun verifyAd(
        adObject: Any,
        sessionHash: String?,
        adNetworkSdk: AdSdk,
        uuid: String?,
        encodedYardStick: String?,
        unitId: String?,
        adUnitId: String?,
        adm: Map<String, Any?>?,
        listener: AdVerificationListener?
    ): VerificationStatus {
        // The base call runs first so that verificationListener and adFormat are set before they
        // are read below.
        super.verifyAd(adObject, sessionHash, adNetworkSdk, uuid, encodedYardStick, unitId, adUnitId, adm, listener)

        // When a reason exists the listener has already been told, and the caller is told not to
        // wait.
        if (isNotVerifiable(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        // A missing uuid becomes an empty network ad unit; the ad id is the session hash.
        val mediatorExtraData = createMediatorData(adObject, uuid ?: "", sessionHash)
        mediatorExtraData.adId = sessionHash
        // adUnitId wins over unitId; both null leaves the unit id null.
        mediatorExtraData.mediationUnitId = adUnitId ?: unitId
        mediatorExtraData.extras = adm
        mediatorExtraData.placementId = encodedYardStick
        mediatorExtraData.mediatorSdk = adNetworkSdk

        val adNetworkFactory = AdNetworkFactory

        // Any factory result without a mediated ad falls through to DO_NOT_WAIT.
        val sessionData =  createAdapter(adObject, mediatorExtraData, listener)
        val adRequest = adNetworkFactory.createAdapterForSdk(sessionData)
        // Assigned even when null, so a failed request clears any handler kept from an earlier
        // call.
        adapter = adRequest?.getMediatedAd()
        adapter?.let {
            // The load is reported with the mediator data from the request's params before the
            // status is read.
            it.onAdLoaded(adRequest?.getAdNetworkParams()?.mediatorExtraData)
            return it.verificationStatus
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Reports the reason to verificationListener as a side effect, then returns true whenever a
     * reason exists.
     */
    internal fun isNotVerifiable(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val reason = getVerificationReason(adNetworkSdk)
        // With no quality listener set, nothing is reported, yet true is still returned.
        reason?.let { verificationReason ->
            qualityListenerRef?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                verificationReason,
                adNetworkSdk.id,
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
        }
        return reason != null
    }


    /**
     * Builds fresh interstitial mediator data for the given object and network ad unit; verifyAd
     * fills in the remaining fields.
     */
    fun createMediatorData(view: Any, networkAdUnit: String?, extra: Any?): MediatorExtraData {
        // The mediator is always recorded as APPODEAL here; verifyAd overrides it afterwards with
        // setMediatorSdk.
        return MediatorExtraData(AdSdk.APPODEAL, view, AdFormat.INTERSTITIAL, networkAdUnit)
    }

    override fun startVerification(
        adObject: Any,
        sessionHash: String?,
        adNetworkSdk: AdSdk,
        uuid: String?,
        encodedYardStick: String?,
        unitId: String?,
        adUnitId: String?,
        adm: Map<String, Any?>?,
        listener: AdQualityListener?
    ) {
        // Base verification starts before the handler sees the object, the same base-first order
        // that verifyAd keeps.
        super.startVerification(
            adObject,
            sessionHash,
            adNetworkSdk,
            uuid,
            encodedYardStick,
            unitId,
            adUnitId,
            adm,
            listener
        )

        // Does nothing until verifyAd has produced an adapter.
        adapter?.setAdObject(adObject)

    }
}

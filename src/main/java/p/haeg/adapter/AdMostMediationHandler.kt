/*
 * Checks AdMost rewarded ads through a network-specific adapter. verifyAd first asks
 * shouldSkipVerification whether to stop and report the ad as unverified. Otherwise it fills
 * MediatorExtraData from the arguments, builds an adapter through AdNetworkFactory and returns
 * that adapter's verification status. startVerification then passes the ad object to that same
 * adapter, so verifyAd must run first or the call does nothing.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdMostMediationHandler(mediationParams: MediationParams) :
    BaseAdController<Any>(mediationParams) {


    override fun verifyAd(
        adObject: Any,
        adId: String?,
        adNetworkSdk: AdSdk,
        unitId: String?,
        cpm: String?,
        bidType: String?,
        networkName: String?,
        map: Map<String, Any?>?,
        adVerificationListener: AdVerificationListener?
    ): VerificationStatus {


        super.verifyAd(
            adObject, adId, adNetworkSdk, unitId, cpm, bidType, networkName,
            map,
            adVerificationListener
        )

        val shouldSkip = shouldSkipVerification(
            adNetworkSdk, adObject
        )

        if (shouldSkip) return VerificationStatus.DO_NOT_WAIT


        // A null unit id is passed on as an empty string; the adId argument is ignored by
        // createAdSession.
        val extraData = createAdSession(adObject, unitId ?: "", adId)


        with(extraData) {
            this.adId = adId

            // The network name falls back to bidType, for example null and "x" gives
            // mediationUnitId "x". The cpm value is stored as placementId.
            val cpmCalculated = networkName ?: bidType
            mediationUnitId = cpmCalculated
            extras = map
            placementId = cpm
            adSdk = adNetworkSdk
        }

        val adNetworkParams = createAdapter(adObject, extraData, adVerificationListener)

        adHandle = AdNetworkFactory.createAdapterForSdk(adNetworkParams)

        val res = adHandle?.let {
            adapter = it.getMediatedAd()
            adapter?.onAdLoaded(it.weakRef.get())

            adapter?.getVerificationStatus()
        }

        // DO_NOT_WAIT is returned when the factory gives no handle or the adapter reports no
        // status.
        return res ?: VerificationStatus.DO_NOT_WAIT

    }

    override fun startVerification(
        adObject: Any,
        adId: String?,
        adNetworkSdk: AdSdk,
        unitId: String?,
        cpm: String?,
        bidType: String?,
        networkName: String?,
        map: Map<String, Any?>?,
        listener: AdQualityListener?
    ) {
        super.startVerification(
            adObject, adId, adNetworkSdk, unitId, cpm, bidType, networkName,
            map,
            listener
        )

        adapter?.setAdObject(adObject)
    }

    private fun shouldSkipVerification(
        adNetworkSdk: AdSdk,
        adObject: Any?
    ): Boolean {
        // Any non-null reason reports the ad as not verified, with format REWARDED, the SDK id and
        // name and the current time, and returns true.
        val reason = getVerificationReason(adNetworkSdk)
        reason?.let {
            qualityListenerRef?.onAdNotVerified(
                adObject, AdFormat.REWARDED,
                it,
                adNetworkSdk.id,
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    /**
     * sdkName is ignored, and verifiedSoftware takes the place where the AdMob handler passes its
     * ad unit id.
     */
    fun createAdSession(view: Any, verifiedSoftware: String?, sdkName: Any?): MediatorExtraData {
        return MediatorExtraData(
            AdSdk.ADMOST, view,
            AdFormat.REWARDED,
            verifiedSoftware
        )
    }


}

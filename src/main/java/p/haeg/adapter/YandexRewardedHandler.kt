/*
 * Verifies Yandex rewarded ads. verifyAd runs the base checks and then reports and stops on ads
 * that cannot be verified. Otherwise it builds mediator data and an adapter through
 * AdNetworkFactory and returns the adapter's verification status. startVerification later gives
 * that adapter the ad object, so it relies on verifyAd having set one.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class YandexRewardedHandler(mediationParams: MediationParams) :
    BaseAdController<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adId: String?,
        adNetworkSdk: AdSdk,
        ecpm: String?,
        eventType: String?,
        eventVal: String?,
        adUnitId: String?,
        extras: Map<String, Any?>?,
        mediationVerificationListener: AdVerificationListener?
    ): VerificationStatus {
        var extraData: MediatorExtraData? = null
        super.verifyAd(
            adObject,
            adId,
            adNetworkSdk,
            ecpm,
            eventType,
            eventVal,
            adUnitId,
            extras,
            mediationVerificationListener
        )
        // Unverifiable ads return DO_NOT_WAIT without creating an adapter.
        if (isNotVerifiable(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }
        // The ecpm, or an empty string, becomes the fourth MediatorExtraData argument.
        // createAdInfo ignores adId, so adId is set on the result instead, and mediationUnitId
        // falls back to eventVal when adUnitId is null.
        extraData = createAdInfo(adObject, ecpm?:"", adId)
            .also {
                it.adId = adId
                it.mediationUnitId = adUnitId ?: eventVal
                it.extras = extras
                it.placementId = eventType
                it.adSdk = adNetworkSdk
            }
        val holder = AdNetworkFactory.createAdapterForSdk(
            createAdapter(adObject, extraData, mediationVerificationListener)
        )
        // adHandle is overwritten even with null, dropping any earlier holder.
        adHandle = holder
        if (holder != null) {
            adapter = holder.getMediatedAd()
            if (adapter != null) {
                adapter!!.onAdLoaded(holder.weakRef.get())
                // A null status falls through to DO_NOT_WAIT, as does a missing holder or adapter.
                adapter!!.getVerificationStatus()?.let {
                    return it
                }
            }
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    fun isNotVerifiable(sdkName: AdSdk, adObject: Any): Boolean {
        // A non-null reason means the SDK cannot be verified; the quality listener, when set,
        // receives the reason with the REWARDED format, the SDK id and name, and the current time.
        val reason = getVerificationReason(sdkName)
        if (reason != null) {
            qualityListenerRef?.onAdNotVerified(
                adObject,
                AdFormat.REWARDED,
                reason,
                sdkName.id.toInt(),
                sdkName.name,
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    override fun startVerification(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        eventVal: String?,
        adId: String?,
        eventType: String?,
        ecpm: String?,
        extras: Map<String, Any?>?,
        listener: AdQualityListener?
    ) {
        super.startVerification(adObject, adUnitId, adNetworkSdk, eventVal, adId, eventType, ecpm, extras, listener)
        adapter?.setAdObject(adObject)
    }
    fun createAdInfo(view:Any, caId:String?, ogId:Any?)=
        MediatorExtraData(AdSdk.YANDEX,
            view, AdFormat.REWARDED,caId)

}

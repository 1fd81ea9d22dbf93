package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class BannerHandler(adNetworkParams:AdNetworkParams) :  BidResponseHandler(adNetworkParams) {

    /**
     * Does nothing once a data type is known, so a response is only resolved once.
     */
    override fun resolveAdInstanceId(adView: WeakReference<Any?>) {
        try {
            if (getDataType() != AdDataType.UNKNOWN) return
            val adapter = adView.get() ?: return
            // MAX keeps the response id as a string field; other mediators keep it in a bundle.
            val uuid = when (adNetwork.mediatorData.mediatorSdk) {
                AdSdk.MAX -> getUuidStringValue(
                    adapter = adapter,
                    fieldName = "PrebidMaxMediationAdapterExtraResponseId"
                )

                else -> getUuidBundleValue(
                    adapter = adapter,
                    fieldName = "PrebidBannerAdapterExtraId"
                )
            } ?: return
            setResponseData(adView, uuid)
        }catch (e:Exception){
            // Extraction failures are ignored
        }
    }

}

package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import sg.bigo.ads.BigoAdSdk

/**
 * Availability is probed by class name so sdkVersion is only read when the Bigo SDK is on the
 * classpath.
 */
class BigoSdkInfo : SdkAdapterBase() {
    override val adSdk: AdSdk = AdSdk.BIGO_ADS
    override val isSdkAvailable: Boolean
        get() = ClassChecker.isClassAvailable("sg.bigo.ads.BigoAdSdk")
    override val sdkVersion: String
        get() = BigoAdSdk.getSDKVersionName()
}

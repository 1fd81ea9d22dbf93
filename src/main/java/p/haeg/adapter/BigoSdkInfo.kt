package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import sg.bigo.ads.BigoAdSdk

/**
 * Availability is probed by class name so the version is only read when the Bigo SDK is on the
 * classpath.
 */
class BigoSdkInfo : SdkAdapterBase() {
    override fun getSdk(): AdSdk = AdSdk.BIGO_ADS
    override fun shouldWaitForVerification(): Boolean =
        ClassChecker.isClassAvailable("sg.bigo.ads.BigoAdSdk")
    override fun resolveKey(): String =
        BigoAdSdk.getSDKVersionName()
}

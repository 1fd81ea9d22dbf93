/*
 * Reports AdSdk.PREBID and waits for verification only while the probed banner class can be
 * loaded.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk

/**
 * Version info of the Prebid SDK: found by the class name, so it is safe when the SDK is not
 * bundled; the version is the one its jar declares.
 */
class SdkInfoAfterPangle : SdkAdapterBase() {
    override fun getSdk(): AdSdk = AdSdk.PREBID

    override fun shouldWaitForVerification(): Boolean = ClassChecker.isClassAvailable("org.prebid.mobile.api.rendering.BannerView")

    /**
     * The version is the Implementation-Version of the class's package; a missing class, package
     * or version all give "0.0.0".
     */
    override fun resolveKey(): String = try {
        Class.forName("org.prebid.mobile.api.rendering.BannerView").getPackage()?.implementationVersion ?: "0.0.0"
    } catch (e: ClassNotFoundException) {
        "0.0.0"
    }
}

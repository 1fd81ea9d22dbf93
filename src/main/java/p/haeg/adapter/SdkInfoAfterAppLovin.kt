/*
 * Reports AdSdk.APPODEAL and waits for verification only while the probed class can be loaded.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk

/**
 * Version info of the Appodeal SDK: found by the class name, so it is safe when the SDK is not
 * bundled; the version is the one its jar declares.
 */
class SdkInfoAfterAppLovin : SdkAdapterBase() {
    override fun getSdk(): AdSdk = AdSdk.APPODEAL

    override fun shouldWaitForVerification(): Boolean = ClassChecker.isClassAvailable("com.appodeal.ads.Appodeal")

    /**
     * The version is the Implementation-Version of the class's package; a missing class, package
     * or version all give "0.0.0".
     */
    override fun resolveKey(): String = try {
        Class.forName("com.appodeal.ads.Appodeal").getPackage()?.implementationVersion ?: "0.0.0"
    } catch (e: ClassNotFoundException) {
        "0.0.0"
    }
}

/*
 * Reports AdSdk.MOLOCO and waits for verification only while the probed fullscreen class can be
 * loaded.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk

/**
 * Version info of the Moloco SDK: found by the class name, so it is safe when the SDK is not
 * bundled; the version is the one its jar declares.
 */
class SdkInfoFollowingFacebook : SdkAdapterBase() {
    override fun getSdk(): AdSdk = AdSdk.MOLOCO

    override fun shouldWaitForVerification(): Boolean = ClassChecker.isClassAvailable("com.moloco.sdk.publisher.FullscreenAd")

    /**
     * The version is the Implementation-Version of the class's package; a missing class, package
     * or version all give "0.0.0".
     */
    override fun resolveKey(): String = try {
        Class.forName("com.moloco.sdk.publisher.FullscreenAd").getPackage()?.implementationVersion ?: "0.0.0"
    } catch (e: ClassNotFoundException) {
        "0.0.0"
    }
}

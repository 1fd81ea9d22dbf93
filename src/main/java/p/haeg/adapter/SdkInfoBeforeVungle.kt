/*
 * Reports AdSdk.UNITY, and verification waits only when the probed banner class is present on the
 * classpath.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk

/**
 * Version info of the Unity SDK: found by the class name, so it is safe when the SDK is not
 * bundled; the version is the one its jar declares.
 */
class SdkInfoBeforeVungle : SdkAdapterBase() {
    override fun getSdk(): AdSdk = AdSdk.UNITY

    override fun shouldWaitForVerification(): Boolean = ClassChecker.isClassAvailable("com.unity3d.services.banners.BannerView")

    /**
     * Reads Implementation-Version from the probed class's package, answering "0.0.0" when the
     * class, its package or that version is missing.
     */
    override fun resolveKey(): String = try {
        Class.forName("com.unity3d.services.banners.BannerView").getPackage()?.implementationVersion ?: "0.0.0"
    } catch (e: ClassNotFoundException) {
        "0.0.0"
    }
}

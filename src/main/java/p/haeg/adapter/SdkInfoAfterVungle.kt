/*
 * Reports AdSdk.XMEDIATOR, and verification waits only when the probed class is present on the
 * classpath.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk

/**
 * Version info of the XMediator SDK: found by the class name, so it is safe when the SDK is not
 * bundled; the version is the one its jar declares.
 */
class SdkInfoAfterVungle : SdkAdapterBase() {
    override fun getSdk(): AdSdk = AdSdk.XMEDIATOR

    override fun shouldWaitForVerification(): Boolean = ClassChecker.isClassAvailable("com.etermax.xmediator.core.api.XMediatorAds")

    /**
     * Reads Implementation-Version from the package of the probed class, answering "0.0.0" when
     * the class, its package or that version is missing.
     */
    override fun resolveKey(): String = try {
        Class.forName("com.etermax.xmediator.core.api.XMediatorAds").getPackage()?.implementationVersion ?: "0.0.0"
    } catch (e: ClassNotFoundException) {
        "0.0.0"
    }
}

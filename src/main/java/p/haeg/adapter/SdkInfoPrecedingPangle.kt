/*
 * Reports AdSdk.MYTARGET, and verification waits only when the probed view class is present on the
 * classpath.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk

/**
 * Version info of the myTarget SDK: found by the class name, so it is safe when the SDK is not
 * bundled; the version is the one its jar declares.
 */
class SdkInfoPrecedingPangle : SdkAdapterBase() {
    override fun getSdk(): AdSdk = AdSdk.MYTARGET

    override fun shouldWaitForVerification(): Boolean = ClassChecker.isClassAvailable("com.my.target.ads.MyTargetView")

    /**
     * Reads Implementation-Version from the probed class's package, answering "0.0.0" when the
     * class, its package or that version is missing.
     */
    override fun resolveKey(): String = try {
        Class.forName("com.my.target.ads.MyTargetView").getPackage()?.implementationVersion ?: "0.0.0"
    } catch (e: ClassNotFoundException) {
        "0.0.0"
    }
}

/*
 * Reports AdSdk.GAM, and verification waits only when the probed interstitial class is present on
 * the classpath.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk

/**
 * Version info of the GAM SDK: found by the class name, so it is safe when the SDK is not
 * bundled; the version is the one its jar declares.
 */
class SdkInfoAfterFyber : SdkAdapterBase() {
    override fun getSdk(): AdSdk = AdSdk.GAM

    override fun shouldWaitForVerification(): Boolean = ClassChecker.isClassAvailable("com.google.android.gms.ads.admanager.AdManagerInterstitialAd")

    /**
     * Reads Implementation-Version from the package of the probed class, answering "0.0.0" when
     * the class, its package or that version is missing.
     */
    override fun resolveKey(): String = try {
        Class.forName("com.google.android.gms.ads.admanager.AdManagerInterstitialAd").getPackage()?.implementationVersion ?: "0.0.0"
    } catch (e: ClassNotFoundException) {
        "0.0.0"
    }
}

package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.google.android.gms.ads.MobileAds

class AdMobAdapter : SdkAdapterBase() {
    /**
     * Resolves the version on each read, with no caching.
     */
    companion object {
        /**
         * Retrieves the version string of the AdMob SDK.
         *
         * If the `com.google.android.gms.ads.VersionInfo` class is present,
         * the actual AdMob SDK version from Google is returned as a string using `MobileAds.getVersion().toString()`.
         *
         * If the class is not found, a fallback version "22.6.0" is returned by default.
         *
         * @return the version string of AdMob SDK
         * @see com.google.android.gms.ads.MobileAds.getVersion()
         */
        val version: String
            get() = if (ClassChecker.isClassAvailable("com.google.android.gms.ads.VersionInfo")) MobileAds.getVersion().toString() else "22.6.0"
    }

    override fun getSdk() = AdSdk.ADMOB
    override fun resolveKey() = version
    /**
     * Availability depends only on MobileAds being on the classpath, not on VersionInfo.
     */
    override fun shouldWaitForVerification() = ClassChecker.isClassAvailable("com.google.android.gms.ads.MobileAds")
}

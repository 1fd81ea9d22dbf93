/*
 * Mintegral adapter whose key is the SDK version read from MBConfiguration. It waits for
 * verification only when that class is present.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.mbridge.msdk.out.MBConfiguration

class MintegralAdapter : SdkAdapterBase() {

    override fun getSdk(): AdSdk = AdSdk.MINTEGRAL

    override fun shouldWaitForVerification(): Boolean =
        ClassChecker.isClassAvailable(className = "com.mbridge.msdk.out.MBConfiguration")

    override fun resolveKey(): String = readSdkVersion()

    companion object {
        fun readSdkVersion(): String {
            return try {
                return AdapterVersionManager.getVersionFromClass(
                    MBConfiguration::class.java,
                    "SDK_VERSION"
                ).let { if (it.contains("_")) it.split("_")[1] else it }
            } catch (exception: Exception) {
                ErrorLogger.log(exception)
                "0"
            }
        }
    }
}

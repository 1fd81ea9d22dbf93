/*
 * Reports the ADMOST SDK and uses AdMost's runtime version as its key. It waits for verification
 * only when the AdMost class can be loaded.
 */
package p.haeg.adapter

import admost.sdk.base.AdMost
import com.appharbr.sdk.engine.AdSdk

class AdMostAdapter : SdkAdapterBase() {
    override fun getSdk(): AdSdk = AdSdk.ADMOST
    override fun resolveKey(): String = AdMost.getInstance().version
    override fun shouldWaitForVerification(): Boolean = ClassChecker.isClassAvailable("admost.sdk.base.AdMost")
}

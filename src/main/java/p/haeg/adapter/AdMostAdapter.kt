package p.haeg.adapter

import admost.sdk.base.AdMost
import com.appharbr.sdk.engine.AdSdk

class AdMostAdapter : SdkAdapterBase() {
    override fun getAdSdk(): AdSdk = AdSdk.ADMOST
    /**
     * Called only by the base when availability holds, since AdMost.getInstance needs the SDK on
     * the classpath.
     */
    override fun getSdkVersion(): String = AdMost.getInstance().version
    override fun isSdkAvailable(): Boolean = ClassChecker.isClassAvailable("admost.sdk.base.AdMost")
}

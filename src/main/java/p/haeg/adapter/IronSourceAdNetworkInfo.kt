package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.ironsource.mediationsdk.utils.IronSourceUtils

class IronSourceAdNetworkInfo : SdkAdapterBase() {

    /**
     * The SDK class is checked by name, so this is safe to call when IronSource is not bundled.
     */
    override fun shouldWaitForVerification(): Boolean =
        ClassChecker.isClassAvailable("com.ironsource.mediationsdk.utils.IronSourceUtils")

    /**
     * Call only after shouldWaitForVerification returns true, because it refers to the IronSource class
     * directly.
     */
    override fun resolveKey(): String = IronSourceUtils.getSDKVersion()

    override fun getSdk(): AdSdk = AdSdk.IRONSOURCE

}

package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager

class FyberSdkAdapter : SdkAdapterBase() {

    override fun getSdk(): AdSdk = AdSdk.FYBER

    override fun shouldWaitForVerification(): Boolean {
        // A class-name check lets the SDK be detected without touching the class itself, which
        // would fail if the SDK is absent.
        val className = "com.fyber.inneractive.sdk.external.InneractiveAdManager"
        return ClassChecker.isClassAvailable(className)
    }

    override fun resolveKey(): String {
        // This refers to the SDK class directly, so it should only be called after shouldWaitForVerification
        // returns true.
        return InneractiveAdManager.getVersion()
    }
}

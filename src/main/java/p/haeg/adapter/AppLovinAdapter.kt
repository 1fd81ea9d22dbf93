package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.applovin.sdk.AppLovinSdk

/**
 * AppLovinAdapter is a concrete implementation of an Ad SDK adapter for AppLovin SDK.
 * This class provides specific implementation details related to AppLovin SDK.
 */
class AppLovinAdapter : SdkAdapterBase() {
    override fun getSdk(): AdSdk = AdSdk.APPLOVIN

    /**
     * Reads the AppLovin constant directly, so call it only after shouldWaitForVerification() returns true or a
     * NoClassDefFoundError may follow.
     */
    override fun resolveKey(): String = Factory.getVersion()

    override fun shouldWaitForVerification(): Boolean {
        // Checked by name so the adapter works when the AppLovin SDK is absent from the app.
        return ClassChecker.isClassAvailable("com.applovin.sdk.AppLovinSdk")
    }
    companion object Factory {
        fun getVersion(): String = AppLovinSdk.VERSION
    }
}

/*
 * Passes a yes/no consent choice to the MBridge SDK as status 1 for true or 0 for false; both
 * update methods do exactly this, and init has an empty body.
 */
package app.ads.consent

import android.app.Application

import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.out.MBridgeSDKFactory

object AdConsent {

    fun init() {
    }

    fun updateConsent(application: Application, consent: Boolean) {
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(application, if (consent) 1 else 0)
    }

    fun updateConsentStatus(application: Application, consent: Boolean) {
        val sdk: MBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
        val status = if (consent) 1 else 0
        sdk.setConsentStatus(application, status)
    }

}

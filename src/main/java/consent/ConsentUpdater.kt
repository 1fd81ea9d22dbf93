/*
 * Builds GDPR consent JSON objects and passes them to InMobiSdk.updateGDPRConsent. setTcString and
 * updateTcString both route to pushGdprConsent, which sends the TC string only when GDPR applies.
 * updateConsent instead sends a consent-available flag, with the applies value encoded as "1" or
 * "0".
 */
package consent

import com.inmobi.sdk.InMobiSdk

import logging.Logger

import org.json.JSONException
import org.json.JSONObject

object ConsentUpdater {

    fun setTcString(gdprApplies: Boolean, tcString: String) {
        pushGdprConsent(gdprApplies, tcString)
    }

    fun updateTcString(gdprApplies: Boolean, tcString: String) {
        pushGdprConsent(gdprApplies, tcString)
    }

    fun updateConsent(gdprApplies: Boolean, consentAvailable: Boolean) {
        val consentObject = JSONObject()
        try {
            if (consentAvailable) {
                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
            } else {
                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, false)
            }
            consentObject.put("gdpr", if (gdprApplies) "1" else "0")
        } catch (e: JSONException) {
            Logger.instance.error("Error while changing consent", e)
        }
        // This runs after the catch, so a JSONException still pushes whatever keys were set before
        // it.
        InMobiSdk.updateGDPRConsent(consentObject)
    }

    fun pushGdprConsent(gdprApplies: Boolean, tcString: String) {
        val consentObject = JSONObject()
        val gdprValue = if (gdprApplies) "1" else "0"

        consentObject.put(InMobiSdk.IM_GDPR_CONSENT_GDPR_APPLIES, gdprValue)
        // When gdprApplies is false, only the "0" applies value is sent and tcString is ignored.
        if (gdprApplies) {
            consentObject.put(InMobiSdk.IM_GDPR_CONSENT_IAB, tcString)
            consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
        }
        InMobiSdk.updateGDPRConsent(consentObject)
    }
}

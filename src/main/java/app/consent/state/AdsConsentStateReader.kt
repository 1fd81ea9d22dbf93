/*
 * Maps the IABTCFUtils ads mode to ConsentType by constant name; valueOf throws when no constant
 * of that name exists.
 */
package app.consent.state

import android.content.Context
import com.garlano.coreprovider.consent.iab.IABTCFUtils
import consentmodel.ConsentType

/**
 * Reads which ads the stored IAB TCF consent allows.
 */
object AdsConsentStateReader {
    fun readState(context: Context): ConsentType = ConsentType.valueOf(IABTCFUtils.getAdsMode(context).name)
}

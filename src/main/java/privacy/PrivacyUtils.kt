package privacy

import android.content.Context
import com.garlano.coreprovider.consent.iab.IABTCFUtils

/**
 * Privacy facts read from the stored IAB TCF values.
 */
object PrivacyUtils {
    /** True only when the stored TCF values say GDPR applies; false also when no decision is stored. */
    fun isGdprRegion(context: Context): Boolean = IABTCFUtils.gdprApplies(context) == true
}

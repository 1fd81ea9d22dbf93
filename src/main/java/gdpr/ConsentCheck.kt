/*
 * Instance wrapper around IABTCFUtils.acceptedDataCollection, bound to the given context.
 */
package gdpr

import android.content.Context
import com.garlano.coreprovider.consent.iab.IABTCFUtils

/**
 * Whether the stored IAB TCF answer accepts data collection (analytics storage, ad user data and
 * ad personalisation).
 */
class ConsentCheck(private val context: Context) {
    fun isSatisfied(): Boolean = IABTCFUtils.acceptedDataCollection(context)
}

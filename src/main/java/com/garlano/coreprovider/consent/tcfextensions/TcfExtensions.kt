/*
 * Turns a Google Additional Consent value into a consent object by reading the version before the
 * first '~' and passing the remaining sections to the matching decoder. Any failure, including an
 * unknown version or too few sections, is logged, reported to Crashlytics and replaced by the
 * no-op object.
 */
package com.garlano.coreprovider.consent.tcfextensions

import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsentNoop
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsentV1
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsentV2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

object TcfExtensions {
    fun decodeGoogleAdditionalConsent(value: String): TcfGoogleAdditionalConsent {
        return runCatching {
            // For "2~1.35~dv.9" the parts are ["2", "1.35", "dv.9"], so version 2 receives "1.35"
            // and "dv.9".
            val parts = value.split('~')
            when (parts[0]) {
                "1" -> TcfGoogleAdditionalConsentV1.decode(parts[1])
                "2" -> TcfGoogleAdditionalConsentV2.decode(parts[1], parts[2])
                else ->
                    throw RuntimeException("Unrecognized version ${parts[0]} for Google Additional Consent Mode")
            }
        }.onFailure {
            Timber.d(it, "Error parsing Additional Consent data")
            FirebaseCrashlytics.getInstance().recordException(it)
        }.getOrElse {
            TcfGoogleAdditionalConsentNoop
        }
    }
}

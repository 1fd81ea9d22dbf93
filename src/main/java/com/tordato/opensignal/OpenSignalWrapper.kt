/*
 * Supplies the purpose list used by GDPR checks; the hooks do nothing and isCollectingData returns
 * null.
 */
package com.tordato.opensignal

import android.app.Application

object OpenSignalWrapper {
    val GDPR_PURPOSES = listOf(1, 8, 10)

    fun onCreateApplication(application: Application) {
    }

    fun isCollectingData(application: Application): Boolean? {
        return null
    }

    fun onUserConsentChanged(application: Application, consentGiven: Boolean) {
    }
}

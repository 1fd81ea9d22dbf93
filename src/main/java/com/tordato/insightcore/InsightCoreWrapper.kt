/*
 * Both hooks have empty bodies, so calling them changes nothing.
 */
package com.tordato.insightcore

object InsightCoreWrapper {

    fun onConsentFormAccepted(shouldUpdateConsent: Boolean) {
    }

    fun onApplicationCreated(permissionsGranted: Boolean) {
    }
}

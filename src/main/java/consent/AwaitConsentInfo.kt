/*
 * Polls every 100 ms; delay keeps it cancellable, and it never returns while the status stays
 * unknown.
 */
package consent

import kotlinx.coroutines.delay

/**
 * Suspends until the consent status is known.
 */
suspend fun awaitConsentInfo(consent: AdsConsent) {
    while (!consent.isConsentStatusKnown()) {
        delay(100)
    }
}

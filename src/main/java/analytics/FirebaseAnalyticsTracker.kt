/*
 * Forwards analytics calls to the FirebaseAnalytics instance for the given context. Events and
 * user properties pass through unchanged, and four boolean consent flags become Firebase consent
 * statuses. Building a tracker also sets one fixed user property.
 */
package analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.ConsentBuilder
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsTracker(applicationContext: Context) : AnalyticsTracker {
    private val context: Context
    private val analytics: FirebaseAnalytics

    init {
        context = applicationContext
        analytics = FirebaseAnalytics.getInstance(applicationContext)
        // This call must stay after the analytics assignment above, because setUserProperty reads
        // that field.
        setUserProperty("DEVICE_PLATFORM", "google")
    }
    
    override fun setConsent(
        tandCVersion: Boolean,
        piSelling: Boolean,
        personalizedAds: Boolean,
        nonPersonalizedAds: Boolean
    ) {
        // Each flag becomes GRANTED when true and DENIED when false. In order, the four flags set
        // analytics storage, ad storage, ad user data and ad personalization.
        analytics.setConsent(
            ConsentBuilder().apply {
                analyticsStorage = tandCVersion.toConsentStatus()
                adStorage = piSelling.toConsentStatus()
                adUserData = personalizedAds.toConsentStatus()
                adPersonalization = nonPersonalizedAds.toConsentStatus()
            }.asMap()
        )
    }

    override fun setUserProperty(userProperty: String, value: String?) {
        analytics.setUserProperty(userProperty, value)
    }

    private fun Boolean.toConsentStatus() =
        if (this) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED

    override fun logEvent(eventName: String, bundle: Bundle?) {
        analytics.logEvent(eventName, bundle)
    }
}

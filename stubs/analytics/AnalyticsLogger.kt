// Stand-in for an analytics SDK's consent logging, which is not part of this build: the calls do nothing.
package analytics

object AnalyticsLogger {
    fun logConsentResult(context: android.content.Context, completed: Boolean, canRequestAds: Boolean, consentData: String) {}
}

// Stand-in for a consent logging SDK, which is not part of this build: the calls do nothing.
package consentlogs

object ConsentLogs {
    fun logConsentRequested() {}

    fun logConsentResult(canRequestAds: Boolean) {}

    fun logConsentError(fromUser: Boolean) {}
}

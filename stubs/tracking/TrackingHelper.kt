// Stand-in for a tracking SDK's consent forwarding, which is not part of this build: the calls do nothing.
package tracking

object TrackingHelper {
    fun onConsentResult(gdprApplies: Boolean, consentString: String) {}

    fun onConsentChanged(granted: Boolean) {}
}

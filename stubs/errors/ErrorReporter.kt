// Stand-in for an error reporting SDK's consent forwarding, which is not part of this build: the calls do nothing.
package errors

object ErrorReporter {
    fun start() {}

    fun onConsentResult(gdprApplies: Boolean, consentString: String) {}

    fun onConsentChanged(granted: Boolean) {}
}

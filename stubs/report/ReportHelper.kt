// Stand-in for a reporting SDK's consent forwarding, which is not part of this build: the calls do nothing.
package report

object ReportHelper {
    fun onConsentResult() {}

    fun onConsentChanged() {}
}

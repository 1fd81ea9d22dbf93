// Stand-in for a survey SDK started after consent, which is not part of this build: the calls do nothing.
package sdk

object SurveySdk {
    fun init() {}

    fun setConsent(granted: Boolean) {}
}

// Stand-in for a network measurement SDK started after consent, which is not part of this build: the calls do nothing.
package measurement

object MeasurementSdk {
    fun start(context: android.content.Context, clientId: String) {}

    fun setConsent(granted: Boolean) {}
}

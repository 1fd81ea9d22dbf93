// Stand-in for an attribution tracking SDK started after consent, which is not part of this build: the calls do nothing.
package tracking

object TrackingSdk {
    fun init(context: android.content.Context, accountId: String, appKey: String, secret: String, channel: String) {}

    fun setConsent(granted: Boolean) {}
}

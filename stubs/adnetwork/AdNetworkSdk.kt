// Stand-in for an ad network SDK started after consent, which is not part of this build: the calls do nothing.
package adnetwork

object AdNetworkSdk {
    fun init(context: android.content.Context) {}

    fun setConsent(context: android.content.Context, granted: Boolean) {}
}

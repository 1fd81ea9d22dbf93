// Stand-in for an ad SDK's consent forwarding, which is not part of this build: the calls do nothing.
package adunits

object AdUnitProvider {
    fun onConsentResult() {}

    fun onConsentChanged(granted: Boolean) {}
}

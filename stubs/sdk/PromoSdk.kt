// Stand-in for a promotion SDK started after consent, which is not part of this build: the calls do nothing.
package sdk

object PromoSdk {
    fun init() {}

    fun setConsent(granted: Boolean) {}
}

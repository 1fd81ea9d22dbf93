// Stand-in for a statistics SDK started after consent, which is not part of this build: the calls do nothing.
package sdk

object StatsSdk {
    fun init() {}

    fun setConsent(granted: Boolean) {}
}

// Stand-in for a partner SDK started after consent, which is not part of this build: the calls do nothing.
package partner

object PartnerSdk {
    fun init(context: android.content.Context) {}

    fun setConsent(context: android.content.Context, granted: Boolean) {}
}

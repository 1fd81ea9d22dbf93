// Stand-in for a referrer SDK started after consent, which is not part of this build: the calls do nothing.
package sdk

object ReferrerSdk {
    fun init() {}

    fun setPersonalized(context: android.content.Context, personalized: Boolean) {}

    fun setConsent(context: android.content.Context, granted: Boolean) {}
}

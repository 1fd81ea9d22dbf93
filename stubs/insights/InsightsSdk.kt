// Stand-in for an insights SDK started after consent, which is not part of this build: the calls do nothing.
package insights

object InsightsSdk {
    fun init(context: android.content.Context, key: String) {}

    fun setConsent(granted: Boolean) {}
}

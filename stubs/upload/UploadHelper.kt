// Stand-in for an upload SDK's consent forwarding, which is not part of this build: the calls do nothing.
package upload

object UploadHelper {
    fun onConsentResult(application: android.app.Application, consentData: String) {}
}

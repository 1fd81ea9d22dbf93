// Stand-in for an audience measurement SDK started after consent, which is not part of this build: the calls do nothing.
package audience

object AudienceSdk {
    fun init(consentRequired: Boolean, consentString: String?) {}

    fun updateConsent(record: consentmodel.ConsentRecord) {}

    fun setConsent(consentRequired: Boolean, granted: Boolean) {}
}

// Stand-in for a device-id SDK's store (not part of this build): it keeps the id and consent it is given.
package deviceid

object DeviceIdStore {
    private var installId: String? = null
    private var consentData: String? = null

    fun store(id: String) {
        installId = id
    }

    fun onConsentCompleted(gdprApplies: Boolean, consentData: String) {
        this.consentData = consentData
    }

    fun onConsentFailed(fromUser: Boolean) {}
}

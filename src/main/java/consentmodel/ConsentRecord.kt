package consentmodel

/**
 * One consent answer: its type, whether ads may be requested, and the TCF consent string.
 */
data class ConsentRecord(
    val consentType: ConsentType,
    val canRequestAds: Boolean,
    val consentData: String,
    val status: String
) {
    val isGranted: Boolean get() = consentType == ConsentType.PERSONALIZED

    val consentString: String get() = consentData
}

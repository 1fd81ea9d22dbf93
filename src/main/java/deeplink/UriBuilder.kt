package deeplink

import android.net.Uri

/**
 * Builds the app's deep links (countryradios://radio/<id>), as the link parser reads them.
 */
object UriBuilder {
    fun buildRadioUri(radioId: Long): Uri = Uri.parse("countryradios://radio/$radioId")
}

package deeplink

import android.net.Uri

/** Builds the app's deep links, in the form that applinks.UriLinkParser reads. */
object UriBuilder {
    fun buildRadioUri(radioId: Long): Uri = Uri.parse("countryradios://radio/$radioId")
}

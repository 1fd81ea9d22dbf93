/*
 * parse flattens a Uri into parts and hands the first two, plus the favorite flag, to screenOf,
 * which picks the Screen.
 */
package applinks

import android.net.Uri
import app.navigation.Screen

/**
 * Reads the screen a link opens. App links (http/https) carry it in the path, deep links
 * (countryradios://) in host and path: radio/<id or slug>, podcast/<id or slug>, podcasts,
 * regionals, home/<tab key>, pro. A link with favorite=1 also offers to add the item to the
 * favourites. Unknown links give null.
 */
object UriLinkParser {

    fun parse(uri: Uri): Screen? {
        val http = uri.scheme?.startsWith("http", true) == true
        // For a deep link the host is the first part, so host radio and path 42 give the parts
        // radio, 42. An app link's host is its domain, so it is dropped.
        val segments = (if (http) emptyList() else listOfNotNull(uri.host)) + uri.pathSegments
        // Only the exact text 1 counts; true or yes leave favorite off.
        val favorite = uri.getQueryParameter("favorite") == "1"
        return screenOf(segments.getOrNull(0), segments.getOrNull(1), favorite)
    }

    /** The screen of a link's first part and its argument; also used for push links. */
    fun screenOf(kind: String?, argument: String?, favorite: Boolean): Screen? = when (kind) {
        "radio" -> argument?.let {
            // Digits select the id overload and anything else the slug one, so a slug made only of
            // digits is read as an id. A missing argument gives null.
            val id = it.toLongOrNull()
            if (id != null) Screen.PlayRadio(id, favorite) else Screen.PlayRadio(it, favorite)
        }
        "podcast" -> argument?.let {
            val id = it.toLongOrNull()
            if (id != null) Screen.ShowPodcastEpisodes(id, favorite) else Screen.ShowPodcastEpisodes(it, favorite)
        }
        "podcasts" -> Screen.MenuPodcasts
        "regionals" -> Screen.MenuStationsOrLocals
        "home" -> Screen.OpenHomeTab(argument)
        "pro" -> Screen.PresentBuyPro
        else -> null
    }
}

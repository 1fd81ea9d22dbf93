/*
 * Hands the mapping to UriLinkParser.screenOf. Missing extras reach it as null, and favorite is
 * true only for the exact string "1".
 */
package pushlinks

import android.os.Bundle
import app.navigation.Screen
import applinks.UriLinkParser

/**
 * Reads the screen a push notification opens from its extras: "screen" (radio, podcast,
 * podcasts, regionals, home, pro), "id" (id, slug or home tab key) and "favorite" ("1").
 */
object PushLinkParser {
    fun parse(extras: Bundle): Screen? =
        UriLinkParser.screenOf(extras.getString("screen"), extras.getString("id"), extras.getString("favorite") == "1")
}

/*
 * Checks that UriLinkParser maps app-scheme and web links to Screen values, returning null for an
 * unknown host. It also checks that PushLinkParser reads the screen and id extras of a push
 * Bundle.
 */
package applinks

import android.net.Uri
import android.os.Bundle
import app.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pushlinks.PushLinkParser

@RunWith(RobolectricTestRunner::class)
class UriLinkParserTest {

    @Test
    fun appDeepAndPushLinksNameTheirScreen() {
        // favorite=1 sets the flag; the web link carries a text id with the flag off.
        assertEquals(Screen.PlayRadio(12L, true), UriLinkParser.parse(Uri.parse("countryradios://radio/12?favorite=1")))
        assertEquals(Screen.PlayRadio("radio-one", false), UriLinkParser.parse(Uri.parse("https://example.test/radio/radio-one")))
        assertEquals(Screen.OpenHomeTab("nearme"), UriLinkParser.parse(Uri.parse("countryradios://home/nearme")))
        assertNull(UriLinkParser.parse(Uri.parse("countryradios://unknown")))

        val push = Bundle().apply { putString("screen", "podcast"); putString("id", "7") }
        // The string id "7" is read as the Long 7, with the flag off when no such extra is given.
        assertEquals(Screen.ShowPodcastEpisodes(7L, false), PushLinkParser.parse(push))
    }
}

/*
 * Tests PlaylistParser.parse on PLS, M3U and XSPF text and on empty input. Each test compares the
 * uri property of every parsed item with the expected stream list. The helper feeds the string as
 * a byte stream together with a playlist URI whose extension matches the content.
 */
package playlist

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaylistParserTest {

    private fun uris(uri: String, content: String): List<String> =
        PlaylistParser.parse(uri, content.byteInputStream()).items.map { it.getProperty("uri") }

    @Test
    fun plsAndM3uListTheirStreams() {
        // NumberOfEntries=2 with File1 and File2 should give two items in file order; the Title
        // and Version lines add none.
        val pls = "[playlist]\nNumberOfEntries=2\nFile1=http://a.test/live\nTitle1=A\nFile2=http://b.test/live\nVersion=2\n"
        assertEquals(listOf("http://a.test/live", "http://b.test/live"), uris("http://x.test/radio.pls", pls))

        val m3u = "#EXTM3U\n#EXTINF:-1,Radio\nhttp://c.test/stream.mp3\n"
        assertEquals(listOf("http://c.test/stream.mp3"), uris("http://x.test/radio.m3u", m3u))
    }

    @Test
    fun xspfNamingItsDtdListsItsStream() {
        // The DOCTYPE names a DTD by a relative system id, and parsing must still succeed and
        // yield the track location.
        val xspf = "<?xml version=\"1.0\"?>\n<!DOCTYPE playlist SYSTEM \"xspf.dtd\">\n" +
            "<playlist version=\"1\"><trackList><track><location>http://d.test/live</location></track></trackList></playlist>\n"
        assertEquals(listOf("http://d.test/live"), uris("http://x.test/radio.xspf", xspf))
    }

    @Test
    fun anUnreadablePlaylistFallsBackToItsOwnUri() {
        // Empty content holds no entries, so the expected result is a single item carrying the
        // playlist URI itself.
        assertEquals(listOf("http://x.test/radio.pls"), uris("http://x.test/radio.pls", ""))
    }
}

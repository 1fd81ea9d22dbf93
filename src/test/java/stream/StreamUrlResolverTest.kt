/*
 * Checks that StreamUrlResolver replaces the ${TRITON_LSID} placeholder with an id that is kept
 * across resolver instances.
 */
package stream

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StreamUrlResolverTest {

    @Test
    fun theListenerPlaceholderBecomesOneStoredAppId() {
        val resolver = StreamUrlResolver(RuntimeEnvironment.getApplication())
        val url = "http://127.0.0.1/live.mp3?a=1&lsid=\${TRITON_LSID}&b=x\${TRITON_LSID}"

        val first = Uri.parse(resolver.resolve(url))
        val lsid = first.getQueryParameter("lsid")!!
        // The id is app: plus 36 uppercase hex digits and dashes, the length of a UUID's text
        // form: 32 digits and 4 dashes.
        assertTrue(lsid, lsid.matches(Regex("app:[0-9A-F-]{36}")))
        assertEquals("1", first.getQueryParameter("a"))
        // A placeholder inside a longer value, as in b, is left as it is.
        assertEquals("x\${TRITON_LSID}", first.getQueryParameter("b"))
        assertEquals(lsid, Uri.parse(StreamUrlResolver(RuntimeEnvironment.getApplication()).resolve(url)).getQueryParameter("lsid"))
    }
}

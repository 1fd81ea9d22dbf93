/*
 * Passes an AdContext through Base64DataEnricher on Dispatchers.Default. Its tag holds the Base64
 * of a script and its html holds plain markup. The test expects the tag to be decoded in place and
 * the html left untouched. The enricher signals completion through its callback, so the test waits
 * on a latch for up to 5 s before reading the context.
 */
package p.haeg.adapter

import android.util.Base64
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class Base64DataEnricherTest {

    @Test
    fun decodesBase64MarkupAndLeavesPlainMarkup() {
        val adContext = AdContext().apply {
            tag = Base64.encodeToString("<script>ad()</script>".toByteArray(), Base64.NO_WRAP)
            html = "<div>plain</div>"
        }
        val done = CountDownLatch(1)

        Base64DataEnricher(Dispatchers.Default).onAdData(adContext) { done.countDown() }

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals("<script>ad()</script>", adContext.tag)
        assertEquals("<div>plain</div>", adContext.html)
    }
}

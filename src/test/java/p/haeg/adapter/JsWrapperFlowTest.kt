/*
 * Runs JsWrapperFlow against a block list applied through AHConfig and records what it hands to
 * the BlockEventListener. Before start, a URL on a listed domain is only reported. After start,
 * the same URL is blocked and the listener gets one block event with the force-close reason. The
 * After hook applies an empty config, so the listed domain does not carry into other tests.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class JsWrapperFlowTest {

    /**
     * blocked collects each block's reason set, and reported collects the multipleAdVerifiers set
     * of each incident. The init and ad-type callbacks do nothing.
     */
    private val blocked = ArrayList<Set<AdBlockReason>>()
    private val reported = ArrayList<Set<AdBlockReason>>()
    private val listener = object : BlockEventListener {
        override fun onAdBlocked(webViewRef: WeakReference<WebView>, blockReasonSet: Set<AdBlockReason>) { blocked.add(blockReasonSet) }
        override fun onAdIncident(webViewRef: WeakReference<WebView>, blockReasonSet: Set<AdBlockReason>, multipleAdVerifiers: Set<AdBlockReason>) { reported.add(multipleAdVerifiers) }
        override fun onInit() {}
        override fun onAdTypeExtracted() {}
    }

    @Before
    fun openStorage() {
        LocalStorage.getInstance(RuntimeEnvironment.getApplication())
    }

    @After
    fun clearBlockList() = AHConfig.blockListConfig.applyConfig("{}")

    @Test
    fun blocksListedSubdomainOnlyWhileBlockingIsOn() {
        // Lists bad.example.com with the rule string as given. cdn.bad.example.com is expected to
        // match it as a subdomain.
        AHConfig.blockListConfig.applyConfig("""{"domains":{"bad.example.com":"1.0#1"}}""")
        val flow = JsWrapperFlow(listener, AdFormat.INTERSTITIAL, null, null, false)

        // checkUrls returns false for an unlisted host, and the result stays VERIFIED.
        assertFalse(flow.checkUrls(setOf("https://good.example.org/ad.js")))
        assertEquals(AdStateResult.VERIFIED, flow.getResult().adStateResult)

        assertTrue(flow.checkUrls(setOf("https://cdn.bad.example.com/creative.html")))
        assertEquals(AdStateResult.REPORTED, flow.getResult().adStateResult)
        // A match before start raises no block event.
        assertTrue(blocked.isEmpty())

        flow.start()
        assertTrue(flow.checkUrls(setOf("https://cdn.bad.example.com/creative.html")))
        assertEquals(AdStateResult.BLOCKED, flow.getResult().adStateResult)
        assertEquals(setOf(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD), blocked.single())
        // Exactly one incident is recorded across the report before start and the block after it.
        assertEquals(1, reported.size)
    }
}

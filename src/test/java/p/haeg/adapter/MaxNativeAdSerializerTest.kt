/*
 * For a native ad, checks that the converter from the native adapter's ad data leaves an
 * ortb_response without a value untouched. It builds the adapter through AdNetworkFactory and
 * wraps a fixed JSON response in an AdDataHolder stub whose load and refresh do nothing. It then
 * compares toJsonWithData's output string with the input.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.lang.ref.WeakReference
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaxNativeAdSerializerTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @After
    fun stop() = scope.cancel()

    /** A MAX native response with no value under ortb_response is left as it was. */
    @Test
    fun responseWithoutValueIsLeftUnchanged() {
        val params = AdNetworkParams(AdVerificationReporter(), MediatorExtraData(AdSdk.APPLOVIN, Any(), AdFormat.NATIVE, "unit"), null, EventBus(scope))
        // Each !! fails the test if the factory gives no native adapter or the adapter has no ad
        // data.
        val converter = AdNetworkFactory.createNativeAdapter(params)!!.getAdData()!!.adData
        val response = JSONObject("""{"ortb_response":{"id":"r1"}}""")
        val held = object : AdDataHolder<JSONObject> {
            override fun getData() = response
            override fun loadData(contextRef: WeakReference<Any>) {}
            override fun refresh() {}
        }

        // Matching the input string exactly means no key was added, removed or rewritten.
        assertEquals("""{"ortb_response":{"id":"r1"}}""", converter.toJsonWithData(Any(), held).toString())
    }
}

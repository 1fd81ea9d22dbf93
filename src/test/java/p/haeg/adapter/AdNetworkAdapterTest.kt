/*
 * Robolectric tests for the ad network adapter's blocking path and for pausing and resuming its
 * verifier. Each test builds AdNetworkParams and an anonymous AdNetworkAdapter whose listener hook
 * installs a stub wrapper. It then binds an ad and pauses the verifier before acting. The first
 * test applies a block list, runs checkBlockReasons on JSON whose click URL falls under the listed
 * domain, and checks the state result, the stub's stop call and the single queued request. The
 * second checks that resume ends deferral.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdNetworkAdapterTest {

    @Before
    fun openStorage() {
        // Calls getInstance with the Robolectric application before each test, so the storage
        // singleton is created with a context before any adapter code runs.
        LocalStorage.getInstance(RuntimeEnvironment.getApplication())
    }

    @After
    fun clearBlockList() = AHConfig.blockListConfig.applyConfig("{}")

    @Test
    fun adWithBlockedUrlIsBlockedStoppedAndItsBlockRequestHeldWhilePaused() {
        // Registers bad.example.com as blocked. The click URL checked below has host
        // cdn.bad.example.com, so the expected block relies on a subdomain matching.
        AHConfig.blockListConfig.applyConfig("""{"domains":{"bad.example.com":"1.0#1"}}""")
        val params = AdNetworkParams(AdVerificationReporter(), MediatorExtraData(AdSdk.APPLOVIN, Any(), AdFormat.BANNER, "unit-1"),
            null, EventBus(DispatcherHolder.createScope()))
        // Set by the stub's stopAd, so the test can see that blocking stopped the ad.
        val stopped = AtomicBoolean(false)
        val handler = object : AdNetworkAdapter(params, AdFeatureChain(FeaturesParams(params.eventBus, params.scope, AdSdk.APPLOVIN,
            emptyList(), AdFormat.BANNER, AdSdk.NONE, "unit-1"))) {
            override fun attachListener(adView: Any?, mediationData: MediatorExtraData?) {
                // Installed as the adapter's wrapper. Because it also implements AdController, a
                // block can reach its stopAd.
                adapter = object : BaseAdWrapper(), AdController {
                    override fun onAdLoaded(adObject: Any?) {}
                    override fun stopAd() = stopped.set(true)
                }
            }
            // findAd returns its input and the extract and prepare hooks return null, so the only
            // ad data is the JSON passed to checkBlockReasons.
            override fun findAd(adObject: Any?, methodName: String?) = adObject
            override fun extractJson(ad: Any): JSONObject? = null
            override fun prepareAd(adObject: Any?): Any? = null
        }
        handler.bindAd(Any(), params.mediatorExtraData, null)
        // Pausing before the check means the block request is held in requestQueue, which the last
        // assertion inspects.
        handler.verifier.pause()

        handler.checkBlockReasons(Any(), JSONObject("""{"click":"https://cdn.bad.example.com/landing"}"""))

        assertEquals(AdStateResult.BLOCKED, handler.result.adStateResult)
        assertTrue(stopped.get())
        // single() fails unless exactly one request was queued, and that request must be an
        // AdDataRequest with isC4 set.
        assertTrue((handler.verifier.requestQueue.single() as AdDataRequest).isC4)
    }

    @Test
    fun resumeMakesThePausedPresenterActiveAgain() {
        val params = AdNetworkParams(AdVerificationReporter(), MediatorExtraData(AdSdk.APPLOVIN, Any(), AdFormat.BANNER, "unit-1"),
            null, EventBus(DispatcherHolder.createScope()))
        val handler = object : AdNetworkAdapter(params, AdFeatureChain(FeaturesParams(params.eventBus, params.scope, AdSdk.APPLOVIN,
            emptyList(), AdFormat.BANNER, AdSdk.NONE, "unit-1"))) {
            override fun attachListener(adView: Any?, mediationData: MediatorExtraData?) {
                adapter = object : BaseAdWrapper(), AdController {
                    override fun onAdLoaded(adObject: Any?) {}
                    override fun stopAd() {}
                }
            }
            override fun findAd(adObject: Any?, methodName: String?) = adObject
            override fun extractJson(ad: Any): JSONObject? = null
            override fun prepareAd(adObject: Any?): Any? = null
        }
        handler.bindAd(Any(), params.mediatorExtraData, null)
        // Paused first, so that resume has a deferring verifier to undo.
        handler.verifier.pause()

        handler.resume()

        // shouldDefer returning false shows the verifier left its paused state.
        assertFalse(handler.verifier.shouldDefer())
    }
}

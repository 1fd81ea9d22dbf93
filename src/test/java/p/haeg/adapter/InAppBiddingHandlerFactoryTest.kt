/*
 * Checks how InAppBiddingHandlerFactory picks a handler for a Nimbus banner mediated through GAM,
 * based on the InAppBidding source it is given. nimbusBid answers only getNimbusObject, with a
 * NimbusResponse whose BidResponse carries the markup under test and a fixed crid. The Amazon and
 * Prebid lookups return null. LocalStorage is opened before each test and the scope is cancelled
 * after it.
 */
package p.haeg.adapter

import com.adsbynimbus.openrtb.response.BidResponse
import com.adsbynimbus.request.NimbusResponse
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InAppBiddingHandlerFactoryTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Before
    fun openStorage() {
        LocalStorage.getInstance(RuntimeEnvironment.getApplication())
    }

    @After
    fun stop() = scope.cancel()

    private fun params(bidding: InAppBidding?): AdNetworkParams {
        val adView = Any()
        // mediatorSdk is set after construction, making the ad a Nimbus banner served under GAM.
        // The same Any object is used both as the ad in the extra data and as the ad view.
        val extra = MediatorExtraData(AdSdk.NIMBUS, adView, AdFormat.BANNER, "unit").apply { mediatorSdk = AdSdk.GAM }
        return AdNetworkParams(AdVerificationReporter(), extra, adView, EventBus(scope), bidding = bidding)
    }

    /**
     * Each call builds a fresh bid source, so each assertion sees exactly one markup.
     */
    private fun nimbusBid(markup: String) = object : InAppBidding {
        override fun getAmazonObject(adFormat: AdFormat, mediationAdUnitId: String?): Any? = null
        override fun getNimbusObject(adFormat: AdFormat, mediationAdUnitId: String?): Any =
            NimbusResponse(BidResponse().apply { this.markup = markup; crid = "<crid>c-1" })
        override fun getPrebidObject(adFormat: AdFormat, mediationAdUnitId: String?): Any? = null
    }

    /** A VAST bid gets the with-bid handler, any other markup the no-bid one, no bidding no handler. */
    @Test
    fun picksTheNimbusHandlerByTheBidMarkup() {
        val factory = InAppBiddingHandlerFactory()
        // The markup opens with an XML declaration before the VAST element and is still taken as
        // VAST.
        assertTrue(factory.createAdapter(params(nimbusBid("<?xml version=\"1.0\"?><VAST/>"))) is InAppBiddingWithBidHandler)
        assertTrue(factory.createAdapter(params(nimbusBid("<div>mraid</div>"))) is InAppBiddingNoBidHandler)
        assertNull(factory.createAdapter(params(null)))
    }
}

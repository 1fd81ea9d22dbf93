/*
 * Checks which mediated-ad handler a network holder hands back and which object it keeps as the ad
 * view. Every holder is built from AdNetworkParams, which bundle an AdVerificationReporter,
 * MediatorExtraData, the ad view and an EventBus on the test scope. Each test builds a holder,
 * reads getOrCreateAdView or getMediatedAd, then calls release.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkAdHolderTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own scope. SupervisorJob
     * keeps one failed coroutine from cancelling the rest, and stop cancels the whole scope
     * afterwards.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Before
    fun openStorage() {
        LocalStorage.getInstance(RuntimeEnvironment.getApplication())
    }

    @After
    fun stop() = scope.cancel()

    /** Under a mediator that does not wrap the Facebook interstitial, the ad view is the ad object. */
    @Test
    fun facebookInterstitialUnderAdMobKeepsViewAndGetsFacebookHandler() {
        val adView = Any()
        val extra = MediatorExtraData(AdSdk.FACEBOOK, adView, AdFormat.INTERSTITIAL, "unit")
        // The mediator, AdMob, differs from the ad's own SDK, Facebook. With this pairing the test
        // expects the holder to return the given ad view object itself.
        extra.mediatorSdk = AdSdk.ADMOB
        val params = AdNetworkParams(AdVerificationReporter(), extra, adView, EventBus(scope))
        val holder = FacebookInterstitialAdNetwork(params)

        assertSame(adView, holder.getOrCreateAdView())
        val handler = holder.getMediatedAd()
        // assertTrue gives no smart cast, so the nullable handler needs the !! below.
        assertTrue(handler is FacebookAdHolder)
        assertEquals(AdSdk.FACEBOOK, handler!!.adSdk)
        holder.release()
    }

    /** An AppLovin ad with neither XML nor video in its response gets the default fullscreen handlers. */
    @Test
    fun appLovinAdWithoutXmlOrVideoGetsDefaultHandlers() {
        val adView = Any()
        val interstitial = AdNetworkParams(AdVerificationReporter(), MediatorExtraData(AdSdk.APPLOVIN, adView, AdFormat.INTERSTITIAL, "unit"), adView, EventBus(scope))
        val interstitialHolder = ApplovinInterstitialHandler(interstitial)
        assertTrue(interstitialHolder.getMediatedAd() is NetworkAdHandler)
        // adData is checked right after the constructor, so building the holder alone must fill
        // it.
        assertTrue(interstitial.adData is VideoAdResponse)
        interstitialHolder.release()

        val rewarded = AdNetworkParams(AdVerificationReporter(), MediatorExtraData(AdSdk.APPLOVIN, adView, AdFormat.REWARDED, "unit"), adView, EventBus(scope))
        val rewardedHolder = ApplovinRewardedStrategy(rewarded)
        assertTrue(rewardedHolder.getMediatedAd() is AppLovinRewardedAdapter)
        rewardedHolder.release()
    }
}

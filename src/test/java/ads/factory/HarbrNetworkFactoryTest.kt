/*
 * Builds a HarbrNetworkFactory with one banner configuration, AppHarbr switched off and AdMob
 * disabled. It loads the banner of the first network in a Robolectric activity and records every
 * callback, checking that only the error fires.
 */
package ads.factory

import ads.AdCallback
import ads.AdSdk
import ads.BannerAdsConfiguration
import ads.RevenueSource
import ads.RevenueValue
import android.app.Activity
import android.os.Looper
import app.ads.BannerLoadListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HarbrNetworkFactoryTest {

    @Test
    fun theBannerLoadsIntoNoFill() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val factory = HarbrNetworkFactory(
            configurations = listOf(BannerAdsConfiguration("admob", AdSdk.ADMOB, "unit-1", amazonSlotGroupId = null)),
            defaultNetworksOrder = listOf("admob"),
            enableAppHarbr = { false },
            admobEnabled = false
        )
        val outcomes = mutableListOf<String>()
        val banner = factory.createNetwork(factory.networksOrder.first())
        banner.load(activity, false, object : BannerLoadListener {
            override fun onLoaded() { outcomes += "loaded" }
            override fun onLoadError() { outcomes += "error" }
        }, object : AdCallback {
            override fun onPaidEvent(type: RevenueSource, value: RevenueValue) { outcomes += "paid" }
        })
        // Load results may arrive as posted main-looper messages, so the looper is drained before
        // asserting.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("unit-1", banner.adUnitId)
        // The disabled network gives exactly one error, with no loaded or paid event.
        assertEquals(listOf("error"), outcomes)
    }
}

package interstitial

import ads.AdCallback
import ads.AdSdk
import ads.InterstitialAdsConfiguration
import ads.RevenueSource
import ads.RevenueValue
import ads.SimpleAdsConfiguration
import adviews.NativeViewHolder
import adviews.NativeViewInflater
import android.app.Activity
import android.os.Looper
import app.ads.nativead.NativeAdsWrapper
import app.network.factory.NativeSelectorImpl
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
import network.factory.NetworkAdapterFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import p.haeg.adapter.AdSdkManager
import standin.ads.PlaceholderAds

@RunWith(RobolectricTestRunner::class)
class AdQualityVerdictTest {

    private val paid = object : AdCallback {
        override fun onPaidEvent(type: RevenueSource, value: RevenueValue) {}
    }

    @After
    fun noFillAgain() = PlaceholderAds.setFill(false)

    @Test
    fun anInterstitialAndANativeAdAreRegisteredWithTheFacadeAndItsVerdictDecides() {
        PlaceholderAds.setFill(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Interstitial: the AdMob adapter the factory builds with AppHarbr on.
        val configuration = InterstitialAdsConfiguration("admob", AdSdk.ADMOB, "unit-1", null)
        val adapter = NetworkAdapterFactory(listOf(configuration), listOf("admob")) { true }.createAdapter("admob")
        val outcomes = mutableListOf<String>()
        val callback = object : InterstitialCallback() {
            override fun onLoaded() { outcomes += "loaded" }
            override fun onLoadError() { outcomes += "error" }
            override fun onDismiss() {}
        }
        adapter.load(activity, null, callback, paid, "")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loaded"), outcomes)
        assertTrue(adapter.show(activity))

        // Registered: the facade answers with the one verdict it keeps for the ad.
        val handle = adapter.javaClass.getDeclaredField("appHarbrAd").apply { isAccessible = true }.get(adapter)
        val verdict = AppHarbr.getInterstitialResult(handle)
        assertSame(verdict, AppHarbr.getInterstitialResult(handle))
        // A blocked verdict turns the next load into a load error.
        verdict.adStateResult = AdStateResult.BLOCKED
        adapter.load(activity, null, callback, paid, "")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loaded", "error"), outcomes)

        // Native: the list's native ad wrapper, verified by AppHarbr before it is laid out.
        val selector = NativeSelectorImpl(listOf(SimpleAdsConfiguration("admob", AdSdk.ADMOB, "unit-2")), listOf("admob")) { true }
        val inflater = NativeViewInflater { _, _, _ -> NativeViewHolder(null, null, null, null, null, null) }
        val observer = NativeAdsWrapper(selector, paid).loadNativeAd(activity, null, inflater).test()
        val deadline = System.currentTimeMillis() + 30_000
        while (observer.valueCount() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, observer.valueCount())
        val nativeAd = PlaceholderAds.getLastAd()
        assertNotNull(nativeAd)
        val nativeVerdict = AdSdkManager.getAdResult(nativeAd, AdFormat.NATIVE)
        assertSame(nativeVerdict, AdSdkManager.getAdResult(nativeAd, AdFormat.NATIVE))
        assertEquals(AdStateResult.UNKNOWN, nativeVerdict.adStateResult)
    }
}

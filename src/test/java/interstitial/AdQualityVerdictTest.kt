/*
 * These tests drive AppHarbr's ad-quality verdicts through the app's own ad code under
 * Robolectric. The first turns the engine on with a remote-config flag and loads a one-domain
 * block list. It then loads one AdMob interstitial twice, handing each load's creative URL to the
 * engine's handler, which it finds by reflection. A URL under the listed domain must give a load
 * error and a BLOCKED verdict; any other URL must give a load and a VERIFIED verdict. The second
 * test loads a native ad through the list wrapper and expects one cached UNKNOWN verdict for it.
 */
package interstitial

import ads.AdCallback
import ads.AdSdk
import ads.RevenueSource
import ads.RevenueValue
import ads.SimpleAdsConfiguration
import ads.manager.AdsConfigManager
import adviews.NativeViewHolder
import adviews.NativeViewInflater
import android.Manifest
import android.app.Activity
import android.os.Looper
import androidx.core.os.bundleOf
import app.ads.nativead.NativeAdsWrapper
import app.network.factory.NativeSelectorImpl
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p.haeg.adapter.AHConfig
import p.haeg.adapter.AdMobInterstitialAdapter2
import p.haeg.adapter.AdNetworkAdapterBase
import p.haeg.adapter.AdReference
import p.haeg.adapter.AdReferenceRegistry
import p.haeg.adapter.AdSdkManager
import p.haeg.adapter.cancelSynchronization
import standin.ads.PlaceholderAds

@RunWith(RobolectricTestRunner::class)
class AdQualityVerdictTest {

    /**
     * Revenue listener that ignores paid events; loads require one, but no test checks revenue.
     */
    private val paid = object : AdCallback {
        override fun onPaidEvent(type: RevenueSource, value: RevenueValue) {}
    }

    /**
     * Polls every 10 ms and idles the main looper each round so posted callbacks can run. It stops
     * quietly after 30 s, which leaves the assertions that follow to report the timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @After
    fun noFillAgain() {
        // Restores what the tests changed so the next test starts with no fill, an empty block
        // list, empty remote config and no pending synchronization.
        PlaceholderAds.setFill(false)
        AHConfig.blockListConfig.applyConfig("{}")
        FirebaseRemoteConfig.serve(emptyMap())
        // Served values only take effect once activated, so the empty map is fetched and activated
        // as well.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        cancelSynchronization()
    }

    @Test
    fun anInterstitialWithABlockListedCreativeIsBlockedAndOneWithoutPasses() {
        PlaceholderAds.setFill(true)
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The engine starts through the app's ad set-up, on the remote flag and an API key (given
        // here); without the internet permission it fetches no configuration.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET)
        // The flag is served and then activated so that refreshAppHarbrParams below reads it as
        // true.
        FirebaseRemoteConfig.serve(mapOf("ENABLE_APPHARBR" to "true"))
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        // refreshAppHarbrParams reads the activated flag and the "test-key" API key, and starts
        // the engine's initialisation from them.
        val ads = AdsConfigManager(app, bundleOf("ads.NATIVE_ID" to "unit-1"), "test-key").apply { refreshAppHarbrParams() }
        // This waits only until initialisation is under way, not until it finishes; the handler
        // lookup inside load keeps polling for whatever is still pending.
        waitFor { AdSdkManager.initInProgress.get() }
        // A creative hosted on a subdomain of the listed domain is treated as listed, as the first
        // load below shows.
        AHConfig.blockListConfig.applyConfig("""{"domains":{"bad.example.com":"1.0#1"}}""")

        // The app's AdMob interstitial, with AppHarbr on.
        val adapter = ads.nativeFactory.createAdapter("admob")!!
        // appHarbrAd is private, so it is read by reflection. It is the object the engine keys
        // this ad by, both for AppHarbr.getInterstitialResult and in the reference registries.
        val handle = adapter.javaClass.getDeclaredField("appHarbrAd").apply { isAccessible = true }.get(adapter)!!
        // The engine keeps the ad among its direct-mediation ads once its start has found them.
        val references = AdReferenceRegistry::class.java.getDeclaredField("references").apply { isAccessible = true }
        // Looks up the handle under INTERSTITIAL, first in the general registry and then in the
        // quality manager's direct-mediation references. It unwraps the entry to its network
        // handler and returns null until the engine has registered the ad, or if the entry's
        // lifecycle is not an AdMobInterstitialAdapter2.
        fun engineHandler() = listOf(AdSdkManager.adReferenceRegistry, AdSdkManager.adQualityManager.directMediationAdReferences)
            .firstNotNullOfOrNull { (references.get(it) as Map<*, Map<*, AdReference>>)[AdFormat.INTERSTITIAL]?.get(AdReferenceRegistry.keyOf(handle)) }
            ?.let { (it.lifecycle as? AdMobInterstitialAdapter2)?.adapter as? AdNetworkAdapterBase }
        // Cleared at the start of every load, so each load call returns only its own callback
        // outcomes.
        val outcomes = mutableListOf<String>()
        val callback = object : InterstitialCallback() {
            override fun onLoaded() { outcomes += "loaded" }
            override fun onLoadError() { outcomes += "error" }
            override fun onDismiss() {}
        }
        // Runs one full load for the given creative URL and returns what the callback heard, for
        // example listOf("error") for a block-listed host.
        fun load(creative: String): List<String> {
            outcomes.clear()
            // Passes null for the non-personalized flag and an empty trace suffix.
            adapter.load(activity, null, callback, paid, "")
            // Runs the main-thread part of the load before polling, so the engine has a chance to
            // build its handler.
            shadowOf(Looper.getMainLooper()).idle()
            // The engine builds the handler of the ad's network before the app hears of the load.
            // The stand-in's ad has no creative to read, so its URL is handed to the handler's JS
            // wrapper flow, with blocking on, as the engine's creative check would.
            var handler: AdNetworkAdapterBase? = null
            // This loop does not idle the looper, because the handler appears off the main thread.
            // If it never appears, handler!! below throws instead of the test hanging.
            val deadline = System.currentTimeMillis() + 30_000
            while (handler == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
                handler = engineHandler()
            }
            // The flow is started before the URL set is checked.
            handler!!.jsWrapperFlow.apply { start() }.checkUrls(setOf(creative))
            // The verdict reaches the callback through the main looper, which waitFor idles.
            waitFor { outcomes.isNotEmpty() }
            return outcomes.toList()
        }

        // The host lies under the listed domain, so the load fails and the handle's verdict is
        // BLOCKED.
        assertEquals(listOf("error"), load("https://cdn.bad.example.com/creative.html"))
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getInterstitialResult(handle).adStateResult)
        // The same handle is loaded again with an unlisted host, and its verdict changes to
        // VERIFIED, so a BLOCKED verdict does not stick across loads.
        assertEquals(listOf("loaded"), load("https://cdn.good.example.org/creative.html"))
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getInterstitialResult(handle).adStateResult)
    }

    @Test
    fun aNativeAdIsRegisteredWithTheFacadeBeforeItIsLaidOut() {
        PlaceholderAds.setFill(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The list's native ad wrapper, verified by AppHarbr before it is laid out.
        val selector = NativeSelectorImpl(listOf(SimpleAdsConfiguration("admob", AdSdk.ADMOB, "unit-2")), listOf("admob")) { true }
        // Every view in the holder is null; this test checks registration with the engine, not
        // rendering.
        val inflater = NativeViewInflater { _, _, _ -> NativeViewHolder(null, null, null, null, null, null) }
        val observer = NativeAdsWrapper(selector, paid).loadNativeAd(activity, null, inflater).test()
        waitFor { observer.valueCount() > 0 }
        // Exactly one native ad is emitted for one load.
        assertEquals(1, observer.valueCount())
        val nativeAd = PlaceholderAds.getLastAd()
        assertNotNull(nativeAd)
        val nativeVerdict = AdSdkManager.getAdResult(nativeAd, AdFormat.NATIVE)
        // Asking twice for the same ad and format returns the identical object, so the engine
        // keeps one result per ad instead of building a new one per query.
        assertSame(nativeVerdict, AdSdkManager.getAdResult(nativeAd, AdFormat.NATIVE))
        // No creative check has run for the native ad, so its verdict is still UNKNOWN.
        assertEquals(AdStateResult.UNKNOWN, nativeVerdict.adStateResult)
    }
}

/*
 * Checks NativeAdWrapper.formatPayload for a GAM native custom-format ad. The GAM config names the
 * ad's adMarkup field and a regex, and the payload is the id that follows hb_cache_id= in that
 * markup. An object that is not a native ad gives an empty payload.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeAdWrapperTest {

    /**
     * Builds a fresh wrapper on each call, opening LocalStorage first and setting the GAM native
     * config on its nativeAd before it is used.
     */
    private fun wrapper(): NativeAdWrapper {
        LocalStorage.getInstance(RuntimeEnvironment.getApplication())
        return NativeAdWrapper(AdSdk.GAM, MediatorExtraData(AdSdk.GAM, Any(), AdFormat.NATIVE, "unit-1"),
            AdmobGamNativeAdReflectionIds(AdCidType.ADMOB_GAM_UNIFIED_CUSTOM_FORMAT_NATIVE_JSON)).apply {
            nativeAd.gamAdapter = GamNativeConfig(JSONObject(
                """{"native":{"markup":{"key":"adMarkup","reg":"hb_cache_id=[a-z0-9]+","md":2}}}"""))
        }
    }

    @Test
    fun payloadIsTheIdTheGamConfigFindsInTheNativeAdMarkup() {
        val ad = object : NativeCustomFormatAd { val adMarkup = "x=1&hb_cache_id=abc123&y=2" }
        // The regex matches hb_cache_id=abc123 inside the markup, yet only abc123 comes back,
        // without the key.
        assertEquals("abc123", wrapper().formatPayload(ad))
        // Neither a GMA nor a MAX ad: nothing is read.
        assertEquals("", wrapper().formatPayload(Any()))
    }
}

/*
 * Checks PrebidCacheResolver, built for a Prebid banner with no ad view, on AppNexus cache id
 * parsing and on createResult without input.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrebidCacheResolverTest {

    @Before
    fun openStorage() {
        LocalStorage.getInstance(RuntimeEnvironment.getApplication())
    }

    private fun resolver() = PrebidCacheResolver(AdNetworkParams(AdVerificationReporter(),
        MediatorExtraData(AdSdk.PREBID, Any(), AdFormat.BANNER, "unit-1"), null, EventBus(DispatcherHolder.createScope())))

    @Test
    fun appnexusCacheIdIsTheDecodedValueUpToTheNextParameter() {
        val resolver = resolver()
        // Decoded, the input reads a=1&hb_cache_id_appnexus=x9&b=2, and the value up to the next &
        // is x9. Without the key, the whole decoded a=1 comes back, and the bad escape %zz gives
        // null.
        assertEquals("x9", resolver.parseAppnexusCacheId("a%3D1%26hb_cache_id_appnexus%3Dx9%26b%3D2"))
        assertEquals("a=1", resolver.parseAppnexusCacheId("a%3D1"))
        assertNull(resolver.parseAppnexusCacheId("%zz"))
    }

    @Test
    fun noResultWithoutAPrebidObject() {
        assertNull(resolver().createResult(null))
    }
}

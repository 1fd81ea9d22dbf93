/*
 * Exposes one prebid object through the InAppBidding interface and returns it for any ad format
 * and ad unit id; the other two getters always return null.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

class PrebidInAppBidding(private val prebidObject: Any?) : InAppBidding {
    override fun getAmazonObject(
        adFormat: AdFormat,
        mediationAdUnitId: String?
    ): Void? {
        return null
    }

    override fun getNimbusObject(
        adFormat: AdFormat,
        mediationAdUnitId: String?
    ): Void? {
        return null
    }

    override fun getPrebidObject(adFormat: AdFormat, mediationAdUnitId: String?): Any? {
        return prebidObject
    }
}

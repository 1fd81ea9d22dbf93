/*
 * Holds the inputs for one mediated ad: mediation SDK, ad object, optional bidding info, listeners
 * and unit id. Format, rewarded type and enrichment callback are set after construction.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.appharbr.sdk.engine.listeners.AHListener

data class MediationParams(
    val mediation: AdSdk,
    var adObject: Any,
    val inAppBidding: InAppBidding?,
    var adListener: Any?,
    val publisherEvents: AHListener<*>?,
    var mediationUnitId: String?,
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore these three.
     */
    var enrichmentCallback: EnrichmentCallback? = null
    var adFormat: AdFormat? = null
    var adType: RewardedAdType? = null
}

/*
 * Pulls the winning Nimbus bid's markup, creative id and creative type and sorts the markup into
 * VAST or MRAID. bindAdView does this only while the markup type is still UNKNOWN, so a parsed
 * result is kept across later calls. extractMarkup sets creativeId and creativeType as a side
 * effect, and parseMarkup then stores the markup in the field matching its type.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

internal class NimbusBidHandler2(private val adNetworkParams: AdNetworkParams) : BidRequest<InAppBidding> {

    var vastMarkup: String? = null
        private set
    var mraidMarkup: String? = null
        private set
    private var markupType: AdDataType = AdDataType.UNKNOWN
    var creativeType: AdType = AdType.UNKNOWN
        private set
    var creativeId: String = ""
        private set

    fun isVast(): Boolean {
        return markupType == AdDataType.VAST
    }

    fun parseMarkup(markup: String?) {
        try {
            if (markup != null) {
                // Markup starting with an XML declaration is treated as VAST; anything else, even
                // an empty string, is treated as MRAID.
                if (markup.startsWith("<?xml")) {
                    markupType = AdDataType.VAST
                    this.vastMarkup = markup
                } else {
                    markupType = AdDataType.MRAID
                    mraidMarkup = markup
                    // Only this branch overrides creativeType; VAST keeps the VIDEO or NORMAL type
                    // set by extractMarkup.
                    creativeType = AdType.MRAID

                }
            }
        } catch (ignored: Exception) {
        }
    }

    override fun bindAdView(inAppBiddingWeakRef: WeakReference<InAppBidding>) {
        // A null markup leaves the type UNKNOWN, so the next bind tries again.
        if (markupType == AdDataType.UNKNOWN) {
            val markup = extractMarkup()
            parseMarkup(markup)
        }
    }

    fun extractMarkup(): String? {
        val nimbusResponse = NimbusBiddingResponseHelper.getNimbusResponse(adNetworkParams = adNetworkParams)
        nimbusResponse?.bid?.let { selectedBid ->
            selectedBid.crid?.let {
                // If "<crid>" is absent the whole crid is kept; otherwise the id starts at that
                // tag, e.g. "x<crid>42" gives index 1 and "<crid>42".
                val creativeIndex = it.indexOf("<crid>").let { index ->
                    if (index < 0) null else index
                } ?: 0
                creativeId = it.substring(creativeIndex)
            }
            creativeType = if (selectedBid.type == "video") AdType.VIDEO else AdType.NORMAL
            return selectedBid.markup
        }
        return null
    }

    override fun getData(): Void? {
        return null
    }
}

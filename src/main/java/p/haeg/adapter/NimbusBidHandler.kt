/*
 * Picks an ad result factory for a Nimbus bid by matching its auction ID against a key cut from
 * the ad's raw string data. createResult returns a bidding factory only when a Nimbus response
 * exists, the IDs match and the format is banner, and otherwise returns null. The key comes from
 * the GAM bid config: a slice of ml characters starting at the config key, then the first regex
 * match in that slice, with the key text removed.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class NimbusBidHandler(private val adNetworkParams: AdNetworkParams) : AdResultFactory {
    private fun isAuctionAvailable(): Boolean =
        NimbusBiddingResponseHelper.getNimbusResponse(adNetworkParams) != null

    override fun createResult(adDataHolder: AdDataHolder<*>?): AdAdapterFactory? {
        if (!isAuctionAvailable() ||
            !matchesAuction(adDataHolder)
        ) return null

        return when (adNetworkParams.mediatorExtraData.adFormat) {
            AdFormat.BANNER -> InAppBiddingHandlerFactory()
            else -> null
        }
    }

    /**
     * The slice starts at startString and spans length characters counted from there, so
     * startString's own text is included. A match too near the end is cut at the string's end.
     */
    private fun String.extractSubstring(startString: String, length: Int): String? {
        val startIndex = indexOf(startString)
        return if (startIndex >= 0) {
            substring(startIndex, minOf(startIndex + length, this.length))
        } else {
            null
        }
    }

    private fun resolveBidKey(adDataHolder: AdDataHolder<*>?): String? {
        val bidConfig = AdapterManager.getInstance().getAdapterObject(
            AdSdk.GAM,
            adNetworkParams.mediatorExtraData.adFormat
        ) as? GamBidConfig

        // A null holder, or data that is not a String, ends the lookup with null.
        val rawString = adDataHolder?.data as? String ?: return null

        bidConfig?.inAppBiddingAuctionID?.let { details ->
            val keyString =
                rawString.extractSubstring(details.key, details.ml.toInt())

            if (keyString != null) {
                // Example: with key "aid=" and ml 10, the text "x aid=123456789z" slices to
                // "aid=123456", and if the regex matches that slice the result is "123456".
                val match = details.reg.toRegex().findAll(keyString).toList().firstOrNull()
                return match?.value?.replace(details.key, "")
            } else {
                return null
            }
        }

        return null
    }

    private fun matchesAuction(adDataHolder: AdDataHolder<*>?): Boolean {
        // Any exception is logged and treated as no match.
        return try {
            val auctionId = NimbusBiddingResponseHelper.getNimbusResponse(adNetworkParams)?.bid?.auction_id
            // A blank or absent auction ID never matches, even when no key is found.
            if (auctionId.isNullOrBlank()) return false

            val keyValue = resolveBidKey(adDataHolder)

            auctionId == keyValue
        } catch (e: Exception) {
            ErrorLogger.log(e)
            false
        }
    }

}

package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Builds a result only when a stored Amazon bid matches the ad data; only banners produce one.
 */
internal class AmazonBidMatcher(private val adNetworkParams: AdNetworkParams) : AdResultFactory {

    val hasRenderingResponse: Boolean
        get() = AmazonBidStore.getAmazonDTBBid(adNetworkParams) != null

    override fun createResult(dataSource: AdDataHolder<*>?): AdAdapterFactory? {
        var adResult: AdAdapterFactory? = null
        if (hasRenderingResponse && isBidMatch(dataSource)) {
            when (adNetworkParams.mediatorExtraData.adFormat) {
                AdFormat.BANNER -> {
                    adResult = MediatedAdFactory()
                }
                else -> {}
            }
        }
        return adResult
    }

    /**
     * Returns length characters starting at the tag itself, so the tag is part of the result;
     * cut at the value's end if fewer remain, e.g. tag at 10, length 20, value 25 long.
     */
    fun extractAt(tag: String, value: String, length: Int): String? {
        val index = value.indexOf(tag)
        if (index >= 0) {
            return value.substring(index, minOf(index + length, value.length))
        }
        return null
    }

    /**
     * Null when the data is not a String, the Amazon adapter is not an AdConfigParser, or it has
     * no Amazon config.
     */
    fun extractKeyValue(dataSource: AdDataHolder<*>?): String? {
        var keyValue: String? = null
        val configProvider: AdConfigParser? =
            AdapterManager.getInstance().getAdapterObject(AdSdk.AMAZON, adNetworkParams.mediatorExtraData.adFormat) as? AdConfigParser
        val adString = dataSource?.getData() as? String
        if (adString != null) {
            configProvider?.config?.let { config ->
                keyValue = extractAt(config.key, adString, config.ml.toInt())
            }
        }
        return keyValue
    }

    /**
     * A match needs a non-blank bid_identifier inside the extracted key value; any exception
     * counts as no match.
     */
    fun isBidMatch(dataSource: AdDataHolder<*>?): Boolean {
        try {
            val dtbBid = AmazonBidStore.getAmazonDTBBid(adNetworkParams)
            val bidIdentifier = dtbBid?.renderingBundle?.getString("bid_identifier")
            if (!bidIdentifier.isNullOrBlank()) {
                val keyValue: String? = extractKeyValue(dataSource)
                return keyValue?.contains(bidIdentifier) ?: false
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        return false
    }
}

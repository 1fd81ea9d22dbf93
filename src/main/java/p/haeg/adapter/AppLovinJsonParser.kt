/*
 * Reads AppLovin MAX ad objects and response JSON. It reaches the ad view's listener by
 * reflection, picks a waterfall entry for credentials and adapter class, builds a zone key, and
 * checks a minimum SDK version; the reflective and SDK-reading helpers return null or true on
 * exceptions.
 */
package p.haeg.adapter

import android.os.Bundle
import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.mediation.ads.MaxAdView
import org.json.JSONObject
import java.util.Locale

internal object AppLovinJsonParser {

    /**
     * Takes two reflective hops: first the MaxAdViewImpl field of the MaxAdView, then that
     * object's adListener field. A non-MaxAdView or any failed hop gives null.
     */
    fun findAdViewListener(adView: Any): Any? = try {
        (adView as? MaxAdView)
            ?.let { ActivityHolder.getFieldValue(it, ActivityHolder.findFieldByTypeName(it.javaClass, "MaxAdViewImpl")) as MaxAdViewImpl? }
            ?.let { ActivityHolder.getFieldValue(it, ActivityHolder.findField(it.javaClass, "adListener")) }
    } catch (e: Exception) {
        null
    }

    /**
     * The ad unit id an AppLovin response was made for; empty when the response names none.
     */
    fun extractAdUnitId(responseJson: JSONObject): String = responseJson.optString("ad_unit_id")

    /**
     * Returns the credentials of the first waterfall response whose network name equals the ad's
     * or that loaded. There is null when there is no waterfall or no match.
     */
    fun getWinningCredentials(ad: MaxAd): Bundle? = try {
        ad.waterfall?.networkResponses
            ?.firstOrNull { it.mediatedNetwork.name == ad.networkName || it.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED }
            ?.credentials
    } catch (e: Exception) {
        null
    }

    /**
     * With no zone_id, the key is built from size and type. For example, ad_size "BANNER" and
     * ad_type "Native" give "banner_native", and both missing give "_".
     */
    fun buildZoneKey(jsonAd: JSONObject): String {
        val zoneId = jsonAd.optString("zone_id")
        return if (TextUtils.isEmpty(zoneId)) {
            val adSize = jsonAd.optString("ad_size", "").lowercase(Locale.US)
            val adType = jsonAd.optString("ad_type", "").lowercase(Locale.US)
            "${adSize}_$adType"
        } else {
            zoneId
        }
    }

    fun isVersionSupported(versionString: String?): Boolean {
        if (versionString == null) return true
        return try {
            // Parts are compared in order against 11.0.5: "11.0.5" passes, "10.9.9" fails.
            // Null and unparsable count as supported.
            val parts = versionString.split(".").map { it.toInt() }
            val minimum = listOf(11, 0, 5)
            // The shorter list is padded with zeros. "11.1" gives diffs 0, 1, -5, whose first
            // nonzero value is 1, so it is supported; "11" gives 0, 0, -5, so it is not.
            val difference = (0 until maxOf(parts.size, minimum.size))
                .map { parts.getOrElse(it) { 0 } - minimum.getOrElse(it) { 0 } }
                .firstOrNull { it != 0 } ?: 0
            difference >= 0
        } catch (e: Exception) {
            ErrorLogger.log(e)
            true
        }
    }

    /**
     * Tries the first loaded or name-matching response's adapter class, then its "adapter_class"
     * credential, then ad.networkName, then the AppLovin name.
     */
    fun getAdapterClassName(ad: MaxAd): String {
        return ad.waterfall?.networkResponses?.firstNotNullOfOrNull { networkResponse ->
            val credentials = networkResponse.credentials
            val mediatedNetwork = networkResponse.mediatedNetwork

            if (networkResponse.adLoadState != MaxNetworkResponseInfo.AdLoadState.AD_LOADED &&
                mediatedNetwork.name != ad.networkName
            ) {
                return@firstNotNullOfOrNull null
            }

            mediatedNetwork.adapterClassName.ifBlank {
                if (credentials != null) {
                    credentials.getString("adapter_class") ?: AdSdk.APPLOVIN.getName()
                } else AdSdk.APPLOVIN.getName()
            }
        } ?: ad.networkName ?: AdSdk.APPLOVIN.getName()
    }
}

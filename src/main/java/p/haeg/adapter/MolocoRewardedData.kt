/*
 * Extracts the markup and creative ID from a Moloco full-screen ad's bid response, which is
 * located through the configured lookup. loadData fills these values and the getters read them.
 * clearData empties only the markup, which lets the next loadData parse again.
 */
package p.haeg.adapter

import com.moloco.sdk.publisher.FullscreenAd
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class MolocoRewardedData(
    private val adConfig: MolocoRewardedConfig?
) : AdExtractor<Any>() {
    private var data: String? = null
    private var creativeId: String = ""

    fun createView(): Nothing? = null

    override fun loadData(adView: WeakReference<Any>) {
        // Nothing happens if the view is gone, is not a FullscreenAd, or has no data config.
        if (data.isNullOrBlank() && ClassChecker.isClassAvailable("com.moloco.sdk.publisher.FullscreenAd")) {
            (adView.get() as? FullscreenAd)?.let { ad ->
                adConfig?.dataConfig?.let { refStringConfigAdNetworksDetails ->
                    TagResolver.resolve<String>(
                        InneractiveValue.MOLOCO_REWARDED_DATA,
                        ad,
                        refStringConfigAdNetworksDetails.key,
                        refStringConfigAdNetworksDetails.md
                    )?.value?.let { data ->
                        JSONObject(data).apply {
                            // Only the first bid of the first seat bid is read. A missing seatbid
                            // array ends silently, but missing entries inside it make getJSONArray
                            // or getJSONObject throw.
                            val seatBid = optJSONArray("seatbid")
                            seatBid?.getJSONObject(0)?.getJSONArray("bid")
                                ?.getJSONObject(0)
                                ?.run {
                                    creativeId = optString("crid")
                                    this@MolocoRewardedData.data = optString("adm")
                                }
                        }
                    }
                }
            }
        }
    }

    override fun getData(): String? = data

    override fun getCreativeId(): String = creativeId

    override fun clearData() {
        data = null
    }

    override fun release() {
    }

    override fun getAdType(): AdType {
        return AdType.VIDEO
    }
}

/*
 * Chooses the handler class for a Chartboost rewarded ad after parsing the ad's view with the
 * rewarded AdConfig.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Builds the handler of a Chartboost rewarded ad from its data, as [ChartboostAdFactory2] does for
 * interstitials: VAST markup, JSON data, or the MRAID wrapper for anything else.
 */
class ChartboostRewardedHandlerFactory {

    fun create(params: AdNetworkParams): MediatedAd {
        // A rewarded config must already be registered as an AdConfig, or this cast throws.
        val config = AdapterManager.getInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.REWARDED) as AdConfig
        val provider = AdProvider(config)
        provider.loadData(WeakReference(params.adView))
        // The handlers read the parsed data from the params, so it is stored before any is built.
        params.adData = provider
        // VAST is tested before JSON, so data flagged as both goes to RewardedVastAdapter.
        return when {
            provider.isVastAd -> RewardedVastAdapter(params)
            provider.isJsonAd -> ChartboostRewardedAd(params)
            else -> ChartboostRewardedWrapper(params)
        }
    }
}

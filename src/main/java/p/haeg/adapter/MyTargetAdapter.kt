/*
 * Connects myTarget rewarded ads to the shared event and feature machinery. The companion keeps
 * one rewarded config for all instances. It fetches that config from AdapterManager on first use
 * and again in each onPrepare, and it builds the feature chain and player muter from that config.
 * Each instance binds its ad on construction. attachListener then creates the MyTargetAdHandler,
 * which setAdObject uses to show the ad and to post the display events. extractJson reads the
 * handler's ad info back as JSON.
 */
package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class MyTargetAdapter(
    adNetworkParams: AdNetworkParams,
) : AdNetworkAdapter(
    adNetworkParams,
    createAdapterParams(adNetworkParams)
) {

    /**
     * The constructor's superclass arguments call createAdapterParams, which is the companion's
     * first use, so init loads rewardedAd before the first feature chain is built.
     */
    companion object Factory {

        /**
         * Shared by every instance; null when the stored adapter object is missing or is not a
         * MyTargetRewardedConfig.
         */
        var rewardedAd: MyTargetRewardedConfig? = null

        init {
            loadRewardedAd()
        }

        /**
         * Replaces the config for every instance at once; the safe cast gives null instead of
         * throwing when the stored object has another type.
         */
        fun loadRewardedAd() {
            this.rewardedAd =
                AdapterManager.getInstance().getAdapterObject(AdSdk.MYTARGET, AdFormat.REWARDED) as? MyTargetRewardedConfig
        }

        /**
         * Runs inside the superclass argument list, before the instance exists, so every value
         * comes from adNetworkParams or from fixed myTarget rewarded settings.
         */
        fun createAdapterParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            return AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MYTARGET,
                    displayActivityClassNameList = listOf("com.my.target.common.MyTargetActivity"),
                    adFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = createPlayerConfig(adNetworkParams)
                )
            )
        }

        /**
         * config gets rewardedAd as it is at this call; a later loadRewardedAd reassigns the
         * field, not this argument.
         */
        fun createPlayerConfig(adNetworkParams: AdNetworkParams) = MediaPlayerMuter(
            config = rewardedAd,
            playerParams = PlayerConfig(
                adapterGroup = AdSdk.MYTARGET,
                adapterKey = AdFormat.REWARDED,
                playerGroup = AdDataType.JSON,
                coroutineScope = adNetworkParams.scope,
                adCidType = AdCidType.MYTARGET_REWARDED_JSON_MEDIA_PLAYER,
                extractorContext = Dispatchers.Default,
                dispatcher = Dispatchers.Main,
                logTag = MyTargetAdapter::class.java.simpleName,
                playerKey = PlayerConfigOwner.AD
            )
        )
    }

    /**
     * Binds as soon as the object is built and passes null as the third bindAd argument.
     */
    init {
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * The incoming object is already the ad, so it is returned unchanged and methodName is
     * ignored.
     */
    override fun findAd(adObject: Any?, methodName: String?): Any? {
        return adObject
    }

    /**
     * If either input is null, no handler is created and adapter stays as it was.
     */
    override fun attachListener(ad: Any?, mediatorExtraData: MediatorExtraData?) {
        if (ad == null) return
        if (mediatorExtraData == null) return
        // The same MyTargetAdData object, holding the current rewardedAd, is stored on
        // eventContext and passed to the handler; the cast cannot fail because the value was just
        // assigned.
        eventContext.adData = MyTargetAdData(AdFormat.REWARDED, rewardedAd)
        adapter = MyTargetAdHandler(ad, AdFormat.REWARDED, mediatorExtraData, eventContext.adData as MyTargetAdData)
    }

    override fun prepareAd(adObject: Any?) = null

    /**
     * Steps run in this order: consumption notice, displayed event, show, then activity event. The
     * player-data event follows only for a non-null activity whose ad info reports video.
     */
    override fun setAdObject(ad: Any?) {
        notifyUserConsumed(getNetworkParams().mediatorExtraData.adObject)
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, ad)

        // When ad is not an Activity, this falls back to the current activity, which may be null;
        // showAd and the activity event still receive that value.
        val activity = if (ad is Activity) {
            ad
        } else {
            ActivityHolder.getCurrentActivity()
        }

        adapter.showAd(activity)
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)

        if (activity != null) {
            val adData = adapter.getAdInfo() as? MyTargetAdData
            if (adData?.getMediaType() == AdType.VIDEO) {
                getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
            }
        }
    }

    /**
     * Refreshes the shared config after the base preparation; MediaPlayerMuter objects built
     * earlier keep the config they were given.
     */
    override fun onPrepare() {
        super.onPrepare()
        loadRewardedAd()
    }

    /**
     * data is ignored; the result is null when the handler or its info is null, or when the info
     * is not a JSONObject.
     */
    override fun extractJson(data: Any): JSONObject? {
        return adapter?.getAdInfo()?.data as? JSONObject
    }
}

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
     * Touching this companion runs its init first, so rewardedAd is already fetched when the
     * constructor calls createAdapterParams.
     */
    companion object Factory {

        /**
         * Shared by every instance; null when the stored adapter object is missing or is not a
         * MyTargetRewardedAd.
         */
        var rewardedAd: MyTargetRewardedAd? = null

        init {
            loadRewardedAd()
        }

        fun loadRewardedAd() {
            this.rewardedAd =
                AdapterManager.instance.getAdapterObject(AdSdk.MYTARGET, AdFormat.REWARDED) as? MyTargetRewardedAd
        }

        fun createAdapterParams(adNetworkParams: AdNetworkParams): AdFeatureChain {
            return AdFeatureChain(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    network = AdSdk.MYTARGET,
                    activityClass = listOf("com.my.target.common.MyTargetActivity"),
                    adFormat = AdFormat.REWARDED,
                    mediatorNetwork = adNetworkParams.mediatorExtraData.mediatorSdk,
                    mediatorVersion = adNetworkParams.mediatorExtraData.mediatorVersion,
                    mediaPlayerMuter = createPlayerConfig(adNetworkParams)
                )
            )
        }

        /**
         * adBase gets rewardedAd as it is at this call; a later loadRewardedAd reassigns the
         * field, not this argument.
         */
        fun createPlayerConfig(adNetworkParams: AdNetworkParams) = MediaPlayerMuter(
            adBase = rewardedAd,
            playerConfig = PlayerConfig(
                network = AdSdk.MYTARGET,
                format = AdFormat.REWARDED,
                playerType = PlayerType.JSON,
                scope = adNetworkParams.scope,
                adCidType = AdCidType.MYTARGET_REWARDED_JSON_MEDIA_PLAYER,
                defaultContext = Dispatchers.Default,
                mainContext = Dispatchers.Main,
                tag = MyTargetAdapter::class.java.simpleName,
                owner = PlayerConfigOwner.AD
            )
        )
    }

    init {
        setupAd(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun findAd(obj: Any?, data: String?): Any? {
        return obj
    }

    override fun attachListener(ad: Any?, adWrapper: MediatorExtraData?) {
        if (ad == null) return
        if (adWrapper == null) return
        // adData is set first because the handler is given that same object.
        eventContext.adData = MyTargetAdData(AdFormat.REWARDED, rewardedAd)
        adapter = MyTargetAdHandler(ad, AdFormat.REWARDED, adWrapper, eventContext.adData as MyTargetAdData)
    }

    override fun prepareAd(obj: Any?) = null

    override fun setAdObject(ad: Any?) {
        preparePlayer(networkParams.mediatorExtraData.playerParams)
        eventBus.post(AdEventType.ON_AD_DISPLAYED, ad)

        // The ad may itself be the Activity; otherwise the current one is used, which may be null.
        val activity = if (ad is Activity) {
            ad
        } else {
            ActivityHolder.currentActivity()
        }

        adapter.showAd(activity)
        eventBus.post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)

        // Player data is posted only for video ads shown in a known activity.
        if (activity != null) {
            val adData = adapter.adData as? MyTargetAdData
            if (adData?.adType == AdType.VIDEO) {
                eventBus.post(AdEventType.ON_AD_PLAYER_DATA_READY, activity)
            }
        }
    }

    override fun initialize() {
        super.initialize()
        loadRewardedAd()
    }

    override fun extractJson(data: Any): JSONObject? {
        // data is ignored; null when there is no adapter or its data is not a JSONObject.
        return adapter?.adData?.data as? JSONObject
    }
}

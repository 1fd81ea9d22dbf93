/*
 * Builds its feature chain from the network params plus the given sdk, format and activity names,
 * then registers the ad once from the constructor. Each display first posts ON_AD_DISPLAYED. Only
 * when activity names were given does it go on to pick an activity, pass it to adWrapper and post
 * ON_AD_ACTIVITY_DISPLAYED.
 */
package p.haeg.adapter

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Handler of a network's ad for which no wrapper exists, so adWrapper stays unset. It watches the
 * network's display activities (none for a banner, which shows in place) and reports the display
 * on the event bus like the other networks' handlers.
 */
open class NetworkAdHandler(
    adNetworkParams: AdNetworkParams,
    adSdk: AdSdk,
    adFormat: AdFormat,
    private val displayActivityClassNameList: List<String> = emptyList(),
) : AdNetworkAdapterBase(
    adNetworkParams,
    AdFeatureChain(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = adSdk,
            displayActivityClassNameList = displayActivityClassNameList,
            adFormat = adFormat,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
        )
    )
) {
    init {
        initAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun createAdWrapper(adObject: Any?, mediatorExtraData: MediatorExtraData?) {}

    override fun onAdDisplayed(adObject: Any?) {
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject)
        if (displayActivityClassNameList.isEmpty()) return
        // The displayed object is used when it is an Activity; otherwise the current activity from
        // ActivityHolder is used, and that may be null.
        val activity: Activity? = adObject as? Activity ?: ActivityHolder.getCurrentActivity()
        adWrapper?.showAd(activity)
        // This event is posted even when no activity was found.
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity)
    }
}

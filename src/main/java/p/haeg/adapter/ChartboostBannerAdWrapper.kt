/*
 * Holds a Chartboost banner for the verification engine. The ad is kept weakly, and the mediator
 * data supplies the unit id, the mediator SDK and the container. A ChartboostBannerAd built from
 * the config reads the banner's data once onAdLoaded is called.
 */
package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * A Chartboost banner as the engine holds it: the banner is held weakly and its markup and
 * creative id are read by [ChartboostBannerAd] once it has loaded.
 */
class ChartboostBannerAdWrapper(
    ad: Any?,
    private val mediatorExtraData: MediatorExtraData,
    config: ChartboostBannerConfig,
) : BaseAdWrapper(), AdController {

    private val bannerAd = ChartboostBannerAd(config)

    init {
        adRef = WeakReference(ad)
    }

    override fun getSdk(): AdSdk = AdSdk.CHARTBOOST

    override fun getAdInfo(): AdDataHolder<*> = bannerAd

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId.orEmpty()

    override fun getMediationSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun getContainer(): ViewGroup? = mediatorExtraData.container

    /**
     * Whatever the payload, the formatted text is the creative id the banner data has read.
     */
    override fun formatPayload(payload: Any?): String = bannerAd.getCreativeId()

    override fun onAdLoaded(adObject: Any?) {
        // init always sets adRef, so loading reads the ad given at construction rather than the
        // adObject argument.
        adRef?.let { getAdInfo().loadData(it) }
    }

    override fun releaseResources() {
        // Base resources are released first, then the mediator data.
        super.releaseResources()
        mediatorExtraData.release()
    }
}

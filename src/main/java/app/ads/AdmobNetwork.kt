/*
 * load builds a new AdView for the configuration's unit id and size. It routes paid events to the
 * AdCallback as BANNER revenue and load outcomes to the BannerLoadListener, keeps the view, then
 * sends a plain request. getBanner returns that view; it is null before load and after destroy.
 */
package app.ads

import ads.AdCallback
import ads.BannerAdsConfiguration
import ads.RevenueSource
import android.app.Activity
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.toDomain

/**
 * One AdMob banner of a configuration: it loads into a new banner view, tells [BannerLoadListener] how
 * the load ended and reports the revenue of each paid event to the application.
 */
class AdmobNetwork(
    private val configuration: BannerAdsConfiguration,
    private val appHarbrEnabled: Boolean,
    private val admobEnabled: Boolean
) : BannerAd {
    private var adView: AdView? = null

    override fun load(activity: Activity, nonPersonalized: Boolean?, listener: BannerLoadListener, callback: AdCallback) {
        val view = AdView(activity)
        view.setAdUnitId(configuration.adUnitId)
        // A custom size wins; without one, the standard BANNER size is used.
        view.setAdSize(configuration.customSize?.let { AdSize(it.width, it.height) } ?: AdSize.BANNER)
        view.setOnPaidEventListener { callback.onPaidEvent(RevenueSource.BANNER, it.toDomain()) }
        view.setAdListener(object : AdListener() {
            override fun onAdLoaded() = listener.onLoaded()

            override fun onAdFailedToLoad(error: LoadAdError) = listener.onLoadError()
        })
        // The view is stored before loadAd, so destroy can reach it while the request is still
        // running.
        adView = view
        view.loadAd(AdRequest.Builder().build())
    }

    override fun destroy() {
        adView?.destroy()
        adView = null
    }

    override fun getAdUnitId(): String = configuration.adUnitId

    override fun getBanner(): View? = adView
}

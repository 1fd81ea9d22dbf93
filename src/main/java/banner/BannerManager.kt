/*
 * attach must run before start, because start only acts for the activity attached last. stop
 * undoes a start, and release also forgets the activity. The activity, the container and the
 * current banner are the only state. The activity and container are held weakly, so this object
 * does not keep a closed screen alive.
 */
package banner

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import ads.DebugFlags
import ads.factory.NetworkFactory
import app.ads.BannerLoadListener
import app.ads.BannerAd
import app.consent.AdsConsentManager
import com.tordato.countryradios.CountryRadiosApplication
import java.lang.ref.WeakReference

/**
 * The main screen's banner slot: bound to one activity, shown between start and stop while ads
 * are on. The banner is requested through the app's banner factory (the premium one when both
 * premium ids are set), trying its networks in order; no fill from all of them leaves the slot
 * empty.
 */
object BannerManager {
    private var activity: WeakReference<Activity>? = null
    private var container: WeakReference<ViewGroup>? = null
    private var banner: BannerAd? = null

    fun attach(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    fun start(activity: Activity, container: ViewGroup) {
        // Only the attached activity shows the banner, and only while ads are on.
        if (this.activity?.get() !== activity || !DebugFlags.isEnabled) return
        this.container = WeakReference(container)
        val ads = CountryRadiosApplication.getInstance().adsManager
        val factory = if (ads.isPremiumEnabled) ads.premiumBannerFactory else ads.bannerFactory
        load(activity, factory, factory.networksOrder)
    }

    private fun load(activity: Activity, factory: NetworkFactory, order: List<String>) {
        // An empty order ends the chain. With networks a, b, c: a failing to build skips to b, b
        // reporting a load error moves on to c, and c failing leaves the slot empty.
        val nickname = order.firstOrNull() ?: return
        val app = CountryRadiosApplication.getInstance()
        // A factory that throws for a nickname counts as no fill, and the next network is tried.
        val network = runCatching { factory.createNetwork(nickname) }.getOrNull()
            ?: return load(activity, factory, order.drop(1))
        // Recording the network before loading lets the callbacks below tell whether it is still
        // the current request.
        banner = network
        network.load(activity, (app.adsConsent as AdsConsentManager).consent(), object : BannerLoadListener {
            override fun onLoaded() {
                // A banner of an earlier start that answers after stop is not shown.
                if (banner !== network) return
                // If the container has already been collected, the view is not added, but the
                // banner is kept until stop.
                container?.get()?.addView(network.banner, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
            }

            override fun onLoadError() {
                if (banner !== network) return
                network.destroy()
                banner = null
                load(activity, factory, order.drop(1))
            }
        }, app)
    }

    fun stop() {
        banner?.let { shown ->
            shown.banner?.let { (it.parent as? ViewGroup)?.removeView(it) }
            shown.destroy()
        }
        // Clearing banner makes late callbacks of the stopped request return early.
        banner = null
        container = null
    }

    fun release() {
        stop()
        activity = null
    }
}

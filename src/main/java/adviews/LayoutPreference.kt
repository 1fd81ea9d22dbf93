/*
 * Each ad row inflates its layoutResource on refresh, so the placeholder shows first. Only when
 * DebugFlags reports ads on and AppInfo reports the app locked does it subscribe to the app's
 * native ad load. When the ad arrives, the placeholder is swapped for the ad's root view. destroy
 * disposes of that subscription and empties the view; after that, isRefreshNeeded stays false.
 */
package adviews

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import ads.DebugFlags
import appstate.AppInfo
import com.tordato.countryradios.CountryRadiosApplication
import io.reactivex.disposables.Disposable

/**
 * The view a list shows in an ad row: it lays out [layoutResource], the ad's layout, which stays a
 * placeholder while no native ad fills it. While ads are on and the app is not unlocked, it loads
 * a native ad through the app's ad set-up and shows it in place of the placeholder.
 */
class LayoutPreference(context: Context) : FrameLayout(context) {

    /**
     * Must hold a layout id before refresh is called; while it is 0, isRefreshNeeded is false.
     */
    var layoutResource: Int = 0

    private var destroyed = false

    private var load: Disposable? = null

    /** True while the layout has not been laid out yet (and the view is not destroyed). */
    val isRefreshNeeded: Boolean
        get() = !destroyed && childCount == 0 && layoutResource != 0

    fun refresh() {
        removeAllViews()
        LayoutInflater.from(context).inflate(layoutResource, this, true)
        if (DebugFlags.isEnabled && AppInfo.isLocked()) {
            // The subscription is kept so that destroy can dispose of it.
            load = CountryRadiosApplication.getInstance().adConfig.loadNativeAd(context).subscribe { ad ->
                removeAllViews()
                addView(ad.nativeRootView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
        }
    }

    fun destroy() {
        destroyed = true
        load?.dispose()
        removeAllViews()
    }
}

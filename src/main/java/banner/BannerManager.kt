package banner

import android.app.Activity
import android.view.ViewGroup
import ads.DebugFlags
import java.lang.ref.WeakReference

/**
 * The main screen's banner slot: bound to one activity, shown between start and stop while ads
 * are on. No banner network is served in this build, so a shown slot stays empty (no fill).
 */
object BannerManager {
    private var activity: WeakReference<Activity>? = null
    private var container: WeakReference<ViewGroup>? = null

    fun attach(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    fun start(activity: Activity, container: ViewGroup) {
        // Only the attached activity shows the banner, and only while ads are on.
        if (this.activity?.get() !== activity || !DebugFlags.isEnabled) return
        this.container = WeakReference(container)
    }

    fun stop() {
        container = null
    }

    fun release() {
        container = null
        activity = null
    }
}

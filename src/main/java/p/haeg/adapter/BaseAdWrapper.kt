/*
 * Subclasses implement onAdLoaded and may override showAd; adObject reads through adRef on each
 * access and gives null once the ad is collected or releaseResources has run.
 */
package p.haeg.adapter

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Holds one loaded ad weakly, so the wrapper never keeps it alive, and reads its data when the ad
 * has loaded.
 */
abstract class BaseAdWrapper {

    var adRef: WeakReference<Any?>? = null

    val adObject: Any?
        get() = adRef?.get()

    abstract fun onAdLoaded(adObject: Any?)

    /** Hands the wrapper the activity its ad is shown in. */
    open fun showAd(activity: Activity?) {}

    open fun releaseResources() {
        adRef?.clear()
        adRef = null
    }
}

/*
 * Life-cycle entry points for interstitial loading and showing, plus the time check and the cancel
 * of the first ad.
 */
package interstitial

import android.app.Activity

/**
 * Decides when interstitials are loaded and shown over the screens' life cycle.
 */
interface InterstitialController {
    fun isTimeConditionMet(): Boolean

    fun cancelFirstInterstitial()

    fun preload(activity: Activity)

    fun onCreate()

    fun onDestroy()

    fun onStop()

    fun showInterstitial()
}

/*
 * Gives every ad network the same load, show and destroy calls. Load results come back through
 * InterstitialCallback and paid events through AdCallback.
 */
package interstitial

import ads.AdCallback
import android.app.Activity

/**
 * The interstitial of one ad network: loads one ad, shows it, and is destroyed when replaced.
 */
interface InterstitialAdapter {
    /** Only an explicit true in [nonPersonalized] asks for non-personalised ads. */
    fun load(
        activity: Activity,
        nonPersonalized: Boolean?,
        listener: InterstitialCallback,
        paidEventListener: AdCallback,
        traceSuffix: String,
    )

    /** Returns false when no ad is loaded to show. */
    fun show(activity: Activity): Boolean

    fun destroy()
}

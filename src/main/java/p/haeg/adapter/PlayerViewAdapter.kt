/*
 * Finds the player view in an Activity by the configured package keys and passes that view group's
 * first child to the audio track player. Any other input loads nothing and never reaches the
 * callback.
 */
package p.haeg.adapter

import android.app.Activity
import android.view.ViewGroup

class PlayerViewAdapter(
    playerParams: PlayerConfig,
) : AudioTrackPlayer(playerParams) {

    override fun loadAd(adView: Any?, playerCallback: PlayerCallback) {
        val viewParams = (adView as? Activity)?.let {
            ViewFinder.findView(
                it, playerConfig.playerViewPackageKeys ?: emptyArray()
            )
        }
        if (viewParams is ViewGroup) {
            viewParams.getChildAt(0)?.let { super.loadAd(it, playerCallback) }
        }
    }
}

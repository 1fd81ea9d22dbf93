/*
 * Exposes the player_success and player_default raw ids as static fields for Java callers.
 */
package navigation

import com.tordato.countryradios.R

/** Lottie animations (raw resources) of the mini player's play button. */
object AnimationResources {
    @JvmField val successAnimation = R.raw.player_success
    @JvmField val defaultAnimation = R.raw.player_default
}

package com.tordato.countryradios

/**
 * The ad set-up the screens poke when the user's favourites change or a screen lets its ad go.
 * No ad network is served in this build, so every call is a no-fill and nothing is shown.
 */
class AdConfig {

    fun refresh() = Unit

    fun show() = Unit

    fun release() = Unit

    fun notifyFavoritesChanged() = Unit
}

/*
 * Defines every navigation destination as a sealed interface, so a when over Screen can be
 * exhaustive. Radio and podcast destinations carry either a numeric ID or a website slug, plus an
 * add-favorite flag.
 */
package app.navigation

sealed interface Screen {
    data object MenuStationsOrLocals : Screen
    data object MenuPodcasts : Screen
    data class OpenHomeTab(val tabKey: String?) : Screen
    data object PresentBuyPro : Screen

    data class PlayRadio(
        val eitherRadioID: Long?,
        val eitherWebsiteSlug: String?,
        val addFavorite: Boolean,
    ) : Screen {
        /**
         * Each secondary constructor sets one identifier and leaves the other null.
         */
        constructor(radioID: Long, addFavorite: Boolean) : this(radioID, null, addFavorite)
        constructor(slug: String, addFavorite: Boolean) : this(null, slug, addFavorite)
    }

    data class ShowPodcastEpisodes(
        val eitherPodcastID: Long?,
        val eitherWebsiteSlug: String?,
        val addFavorite: Boolean,
    ) : Screen {
        constructor(podcastID: Long, addFavorite: Boolean) : this(podcastID, null, addFavorite)
        constructor(slug: String, addFavorite: Boolean) : this(null, slug, addFavorite)
    }
}

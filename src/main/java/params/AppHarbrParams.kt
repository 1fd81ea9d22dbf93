package params

/**
 * The ad-quality SDK settings from remote config: whether it mutes ads.
 */
data class AppHarbrParams(private val muteAd: Boolean) {
    fun muteAd(): Boolean = muteAd
}

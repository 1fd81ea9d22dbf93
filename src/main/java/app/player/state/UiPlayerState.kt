/*
 * Snapshot of whether playback is running and which media is current, with value equality over
 * both fields, so two snapshots holding the same values compare equal.
 */
package app.player.state

import app.media3.MediaId

class UiPlayerState(
    val isPlaying: Boolean,
    val currentPlayable: MediaId?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UiPlayerState) return false

        if (isPlaying != other.isPlaying) return false
        if (currentPlayable != other.currentPlayable) return false

        return true
    }

    /**
     * Combines both fields with the usual 31 multiplier, hashing a null current item as 0, which
     * keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        var result = isPlaying.hashCode()
        result = 31 * result + (currentPlayable?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UiPlayerState(isPlaying=$isPlaying, currentPlayable=$currentPlayable)"
    }

}

/*
 * Describes one volume move stamped with its start time; create uses the current time and the same
 * volume for both ends.
 */
package audio.fade

import java.util.Date

data class VolumeChange(
    val startDate: Date,
    val startVolume: Float,
    val endVolume: Float
) {
    companion object {
        fun create(volume: Float) = VolumeChange(
            startDate = Date(),
            startVolume = volume,
            endVolume = volume
        )
    }
}

/*
 * Answers by membership in a fixed set, so any other mode, including zero or negative values,
 * counts as not video.
 */
package p.haeg.adapter

/**
 * Reads the image_mode of a Pangle creative: the modes of its landscape and portrait videos mark
 * the ad as video.
 */
object ImageModeValidator {
    private val VIDEO_MODES = setOf(5, 15)

    fun isVideoMode(imageMode: Int): Boolean = imageMode in VIDEO_MODES
}

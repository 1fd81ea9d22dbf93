/*
 * Picasso transformation that blurs the source bitmap, shrinks it to a quarter of the requested
 * size and can darken it, recycling each earlier bitmap once the next one has been made from it.
 */
package image.transform

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import com.squareup.picasso.Transformation
import effects.BitmapEffects

/**
 * Transformation which blurs, scales down and optionally darkens the resulting image.
 */
class BlurTransformation(
    val width: Int,
    val height: Int,
    val radius: Int,
    val darken: Boolean = false,
) : Transformation {
    /**
     * The key includes all four parameters, so Picasso caches results for different settings
     * separately.
     */
    override fun key() = "$TAG: w=$width h=$height r=$radius darken=$darken"

    override fun transform(bitmap: Bitmap): Bitmap {
        val blurred = BitmapEffects.blur(bitmap, 0.5f, radius, false)

        // Scale down to 25%
        bitmap.recycle()
        // A dimension of 0 means none was given, so a fixed 200 by 355 thumbnail is used;
        // otherwise width 800 gives a thumbnail width of 200.
        val thumbWidth = if (width != 0) width / 4 else 200
        val thumbHeight = if (height != 0) height / 4 else 355

        val scaledDown = ThumbnailUtils.extractThumbnail(blurred, thumbWidth, thumbHeight, 0)
        blurred.recycle()

        // Apply dark filter on top
        return if (darken) {
            val darkened = BitmapEffects.darken(scaledDown, false)
            scaledDown.recycle()
            darkened
        } else {
            scaledDown
        }
    }

    companion object {
        private const val TAG = "BlurTransformation"
    }
}

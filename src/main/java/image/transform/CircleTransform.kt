/*
 * Picasso transformation that redraws the bitmap as a rounded rectangle with corner radius
 * radiusPx, using a clamped shader over an output bitmap of the same size.
 */
package image.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

class CircleTransform(
    val radiusPx: Float,
) : Transformation {

    override fun key() = "RoundedRectTransformation(radiusPx=$radiusPx)"

    override fun transform(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply {
            shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            isAntiAlias = true
        }
        val canvas = Canvas(output)
        // Pixels outside the rounded corners stay transparent because the new ARGB_8888 output
        // starts empty; on a square image, a radius of half the side gives a circle.
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radiusPx, radiusPx, paint)
        // The source is recycled only after drawing, since the shader reads from it during
        // drawRoundRect.
        bitmap.recycle()
        return output
    }
}

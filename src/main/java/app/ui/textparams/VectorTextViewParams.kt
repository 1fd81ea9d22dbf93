/*
 * Mutable set of options for decorating a text view with compound drawables. Each side can be
 * given as a resource id or as a ready Drawable, alongside an RTL flag, content description,
 * padding, icon size, tint and dimension resources. Every field defaults to null, false or an
 * empty description, so callers set only what they need.
 */
package app.ui.textparams

import android.graphics.drawable.Drawable
import androidx.annotation.DimenRes

data class VectorTextViewParams(
    var drawableStartRes: Int? = null,
    var drawableEndRes: Int? = null,
    var drawableBottomRes: Int? = null,
    var drawableTopRes: Int? = null,
    var drawableStart: Drawable? = null,
    var drawableEnd: Drawable? = null,
    var drawableBottom: Drawable? = null,
    var drawableTop: Drawable? = null,
    var isRtlLayout: Boolean = false,

    var contentDescription: CharSequence = "",
    val compoundDrawablePadding: Int? = null,
    val iconWidth: Int? = null,
    val iconHeight: Int? = null,
    @DimenRes var compoundDrawablePaddingRes: Int? = null,
    var tintColor: Int? = null,
    @DimenRes var widthRes: Int? = null,
    @DimenRes var heightRes: Int? = null,
    @DimenRes var squareSizeRes: Int? = null
)

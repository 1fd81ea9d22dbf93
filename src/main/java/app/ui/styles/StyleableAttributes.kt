/*
 * Re-exports the styleable arrays and indices of three custom views as Java static fields.
 */
package app.ui.styles

import com.tordato.countryradios.R

/**
 * Styleable attributes of the custom preferences.
 */
object StyleableAttributes {
    /**
     * The bare name is the attribute id array passed to obtainStyledAttributes; the names with a
     * suffix are indices into the returned TypedArray.
     */
    @JvmField val WebViewPreference = R.styleable.WebViewPreference
    @JvmField val WebViewPreference_url = R.styleable.WebViewPreference_url
    /**
     * Four per-corner radii sit beside one cornerRadius; how they combine is up to the view that
     * reads them.
     */
    @JvmField val RoundedCornersRelative = R.styleable.RoundedCornersRelative
    @JvmField val RoundedCornersRelative_cornerRadius = R.styleable.RoundedCornersRelative_cornerRadius
    @JvmField val RoundedCornersRelative_topLeftRadius = R.styleable.RoundedCornersRelative_topLeftRadius
    @JvmField val RoundedCornersRelative_topRightRadius = R.styleable.RoundedCornersRelative_topRightRadius
    @JvmField val RoundedCornersRelative_bottomRightRadius = R.styleable.RoundedCornersRelative_bottomRightRadius
    @JvmField val RoundedCornersRelative_bottomLeftRadius = R.styleable.RoundedCornersRelative_bottomLeftRadius
    @JvmField val SquareRelativeLayout = R.styleable.SquareRelativeLayout
    @JvmField val SquareRelativeLayout_dimensionToUse = R.styleable.SquareRelativeLayout_dimensionToUse
    @JvmField val SquareRelativeLayout_ratio = R.styleable.SquareRelativeLayout_ratio
}

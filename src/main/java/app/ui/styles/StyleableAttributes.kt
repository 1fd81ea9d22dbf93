package app.ui.styles

import com.tordato.countryradios.R

/**
 * Styleable attributes of the custom preferences.
 */
object StyleableAttributes {
    @JvmField val WebViewPreference = R.styleable.WebViewPreference
    @JvmField val WebViewPreference_url = R.styleable.WebViewPreference_url
}

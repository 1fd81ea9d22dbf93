package app.ui.styles

import com.tordato.countryradios.R

/**
 * Resource ids of the app's keys, preference names and texts.
 */
object AdKeys {
    val PLAY = R.string.play
    val PAUSE = R.string.pause
    val TRITON_LSID = R.string.pref_triton_lsid
}

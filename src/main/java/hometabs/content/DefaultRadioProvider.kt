/*
 * Picks a radio from the app's database: the saved default first, then the catalog's top radio;
 * returns null when no database is open.
 */
package hometabs.content

import androidx.preference.PreferenceManager
import app.application.BaseApplication
import app.events.RadioItem
import com.tordato.countryradios.R

/**
 * The radio to play when none is named: the default radio chosen in the settings ("0" = none),
 * else the top radio of the catalog.
 */
object DefaultRadioProvider {

    val defaultRadio: RadioItem?
        get() {
            val app = BaseApplication.getActiveInstance()
            val session = app.database ?: return null
            // Example: "42" looks up radio 42 and falls back to the top radio if that lookup finds
            // nothing; "0" or unparsable text skips the lookup.
            val id = PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.pref_default_radio), "0")?.toLongOrNull() ?: 0L
            return (if (id != 0L) RadioItem.findRadioById(session, id) else null)
                ?: RadioItem.getTopRadios(session, 1).firstOrNull()
        }
}

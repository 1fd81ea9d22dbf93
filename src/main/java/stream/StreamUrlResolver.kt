/*
 * Rewrites a stream URL's query so that a "${TRITON_LSID}" placeholder value becomes "app:" plus a
 * listener id kept in preferences. The first time an id is needed, a random uppercase UUID is
 * created and saved.
 */
package stream

import android.app.Application
import android.net.Uri

import app.ui.styles.AdKeys

import preferences.readPreference
import preferences.writePreference

import java.util.Locale
import java.util.UUID

class StreamUrlResolver(private val application: Application) : StreamUrlTransformer {

    // Replaces a "${TRITON_LSID}" query value with a persistent app listener id.
    override fun resolve(streamToPlay: String): String {
        val uri: Uri = Uri.parse(streamToPlay)
        // Repeated keys collapse to their first value, since queryParameterNames is a set and
        // getQueryParameter returns the first value.
        val builder = uri.buildUpon().clearQuery()

        for (key in uri.queryParameterNames) {
            val value = uri.getQueryParameter(key)
            // This matches only when the whole value equals the placeholder, not when the
            // placeholder is embedded in other text.
            val newValue = if (value == "\${TRITON_LSID}") {
                val lsid = getOrCreateLsid()
                value?.replace("\${TRITON_LSID}", "app:$lsid")
            } else value

            builder.appendQueryParameter(key, newValue)
        }

        return builder.build().toString()
    }

    fun getOrCreateLsid(): String {
        var lsid: String? = application.readPreference(AdKeys.TRITON_LSID, null)
        if (lsid == null) {
            val rand: String = UUID.randomUUID().toString()
            lsid = rand.uppercase(Locale.US)
            application.writePreference(AdKeys.TRITON_LSID, lsid)
        }
        return lsid
    }
}

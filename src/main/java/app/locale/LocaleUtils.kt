/*
 * Builds a language_country key from a Locale, mapping the legacy language codes in, iw and ji to
 * id, he and yi.
 */
package app.locale

import java.util.Locale

abstract class LocaleUtils {
    companion object {
        @JvmStatic
        fun toLocaleKey(locale: Locale): String {
            val language = when (locale.language) {
                "in" -> "id"
                "iw" -> "he"
                "ji" -> "yi"
                else -> locale.language
            }
            return "${language}_${locale.country}"
        }
    }
}

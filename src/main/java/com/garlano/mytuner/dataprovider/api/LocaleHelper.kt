/*
 * Turns a Locale into a language_COUNTRY string, swapping the legacy codes iw, in and ji for he,
 * id and yi.
 */
package com.garlano.mytuner.dataprovider.api

import java.util.Locale

object LocaleHelper {
    fun toLocaleCode(locale: Locale): String {
        return formatLocaleCode(locale)
    }

    fun formatLocaleCode(locale: Locale): String {
        val language = locale.language
        // Comparing against Locale(...).language matches whichever form the runtime normalises
        // these codes to.
        val realLanguage = if (language == Locale("iw").language) {
            "he"  // Hebrew
        } else if (language == Locale("in").language) {
            "id"  // Indonesian
        } else if (language == Locale("ji").language) {
            "yi"  // Yiddish
        } else {
            locale.language
        }

        // Example: Locale("iw", "IL") gives he_IL; with no country the result ends in an
        // underscore.
        return realLanguage + "_" + locale.country
    }
}

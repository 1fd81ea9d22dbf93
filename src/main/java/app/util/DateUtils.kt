/*
 * Wraps the clock and one fixed text format. All members are @JvmStatic, so Java calls them as
 * plain static methods.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Current time and the date text the stored statistics carry (UTC, "yyyy-MM-dd HH:mm:ss"). */
object DateUtils {

    @JvmStatic
    fun now(): Date = Date()

    @JvmStatic
    fun currentTime(): Long = System.currentTimeMillis()

    /** A missing date gives "". */
    @JvmStatic
    fun format(date: Date?): String {
        if (date == null) return ""
        // A new formatter on every call, since SimpleDateFormat keeps mutable state and is not
        // thread-safe. Locale.US keeps ASCII digits whatever the device locale.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(date)
    }

    @JvmStatic
    fun formatDate(date: Date): String = format(date)
}

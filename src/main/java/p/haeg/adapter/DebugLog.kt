/*
 * Formats a typed message and its non-null details into one line and passes it to ErrorLogger.
 */
package p.haeg.adapter

/**
 * The engine's diagnostic reports (ANRs, crashes, unsupported networks): each is written to the
 * engine's log under its type.
 */
object DebugLog {
    @JvmStatic
    fun log(type: ErrorType, message: String?, vararg details: Any?) {
        val text = buildString {
            append('[').append(type.name).append("] ").append(message)
            // log(T, "stuck", null, 3) gives "[T] stuck | 3". A null message appears as the text
            // null.
            details.filterNotNull().forEach { append(" | ").append(it) }
        }
        ErrorLogger.log(text)
    }
}

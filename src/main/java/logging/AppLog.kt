/*
 * Forwards debug and error messages to the shared Logger companion.
 */
package logging

/**
 * Application-level log calls, written to the app's [Logger].
 */
object AppLog {
    fun debug(message: String) = Logger.debug(message)

    fun error(message: String) = Logger.error(message)
}

package logging

/**
 * Second name under which the code reaches the app's log; it writes to the same [Logger].
 */
object Logger2 {
    fun d(message: String) = Logger.debug(message)

    fun i(message: String) = Logger.info(message)

    fun w(message: String) = Logger.warn(message)

    fun e(message: String) = Logger.error(message)
}

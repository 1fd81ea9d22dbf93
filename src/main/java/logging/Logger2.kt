package logging

/**
 * Second name under which the code reaches the app's log; it writes to the same [Logger].
 */
object Logger2 {
    @JvmStatic
    val instance: Logger get() = Logger.instance

    @JvmStatic
    val logger: Logger get() = Logger.instance

    fun tag(name: String): Logger = Logger.tag(name)

    fun log(message: String) = Logger.log(message)

    fun debug(message: String) = Logger.debug(message)

    fun info(message: String) = Logger.info(message)

    fun error(message: String, t: Throwable? = null) = Logger.error(message, t)

    fun logException(t: Throwable) = Logger.logException(t)

    fun warn(message: String) = Logger.warn(message)

    fun error(t: Throwable, message: String) = Logger.error(message, t)

    @JvmStatic
    fun e(t: Throwable, message: String) = Logger.error(message, t)
    fun d(message: String) = Logger.debug(message)

    fun i(message: String) = Logger.info(message)

    fun w(message: String) = Logger.warn(message)

    fun e(message: String) = Logger.error(message)
}

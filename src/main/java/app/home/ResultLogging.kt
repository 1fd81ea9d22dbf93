/*
 * The message lambda runs only on failure, so its text is built only when something is logged.
 */
package app.home

import logging.Logger

/** Logs a failure with the given message and hands the result on unchanged. */
inline fun <T> Result<T>.logOnFailure(message: () -> String): Result<T> {
    exceptionOrNull()?.let { Logger.error(message(), it) }
    return this
}

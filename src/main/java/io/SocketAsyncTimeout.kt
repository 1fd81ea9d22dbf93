/*
 * Timeout for socket I/O: when the deadline passes, it closes the socket so that blocked reads and
 * writes stop, and it reports the timeout as a SocketTimeoutException that carries any cause.
 */
package io

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

internal class SocketAsyncTimeout(val socket: Socket) : AsyncTimeout() {

  override fun timedOut() {
    try {
      socket.close()
    } catch (e: Exception) {
      logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
    } catch (e: AssertionError) {
      if (!isAndroidGetsocknameError(e)) throw e
      logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
    }
  }

  override fun newTimeoutException(cause: IOException?): IOException {
    val ioException = SocketTimeoutException("timeout")
    if (cause != null) {
      ioException.initCause(cause)
    }
    return ioException
  }
}

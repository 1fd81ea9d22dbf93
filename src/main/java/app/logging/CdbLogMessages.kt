/*
 * Wraps CDB request and response payloads in LogMessage objects whose text carries a fixed prefix
 * before the payload.
 */
package app.logging

import com.criteo.publisher.logging.LogMessage

object CdbLogMessages {
  @JvmStatic
  fun cdbResponseMessage(responsePayload: String): LogMessage =
    LogMessage(message = "CDB Response received: $responsePayload")

  @JvmStatic
  fun cdbRequestMessage(requestPayload: String): LogMessage =
    LogMessage(message = "CDB Request initiated: $requestPayload")
}

/*
 * Wraps a remote config request's callback so that either the passed callback or, if none is
 * given, the request's own is notified, then hands the request to the shared request manager.
 */
package p.haeg.adapter

/**
 * Registers an endpoint and optionally notifies the caller once the request completes.
 */
@Throws(Exception::class)
fun <T> registerEndPoint(
    endPoint: RemoteConfigRequest<T>,
    callback: StatusCallback<T>? = null
) {
    val requestCallback = callback ?: endPoint.callback
    // The earlier callback is captured before it is replaced, so the wrapper never calls itself.
    endPoint.callback = StatusCallback { result, response, data ->
        invokeCallback(requestCallback, result, response, data)
    }
    AdRequestManager.getInstance().execute(endPoint)
}


private fun <T> invokeCallback(callback: StatusCallback<T>?, result: AdResult2, response: String?, adConfig: T?) {
    callback?.onResult(result, response, adConfig)
}

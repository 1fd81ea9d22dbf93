/*
 * Base for config requests built on AdRequest. It uses AdContext(false) when no context is given.
 * It keeps an internal callback next to the inherited one, which falls back to a no-op when no
 * callback is given. setCallback updates both, while the HTTP callback from createCallback reports
 * only through the inherited one.
 */
package p.haeg.adapter

abstract class RemoteConfigRequest<T : Any?> constructor(
    adContext: AdContext? = null,
    clazz: Class<T>? = null,
    callback: StatusCallback<T>? = null,

) : AdRequest<T>(adContext ?: AdContext(false), clazz, callback) {

    /**
     * The no-op default keeps internalCallback non-null until setCallback assigns null.
     */
    private var internalCallback: StatusCallback<T>? = callback ?: StatusCallback<T> { result, info, data -> ignoreResult(result,info,data) }

   companion object {
       private fun ignoreResult(
           result: AdResult2?,
           info: String?,
           data: Any?
       ) {

       }
   }

    fun logConfigFailure(
        failureConfigName: String,
        configKeyExists: String,
        code: Int,
        message: String?
    ) {
        // Logs only while attempts is at most 1, so retries do not add repeated entries.
        if (attempts > 1) return
        val isAlreadyHaveConfig =
            LocalStorage.getInstance().getBoolean(configKeyExists, false)

        DebugLog.log(
            ErrorType.CONFIG_FAILED,
            """
                $failureConfigName Failed, Already Have $failureConfigName? $isAlreadyHaveConfig
                Is Init Done? ${AdSdkManager.initInProgress}
                BL Timestamp: ${
                AHConfig.blockListConfig.toJson()
                    .get("bdTs")
            }
                SDK Timestamp: ${
                AHConfig.sdkConfig.toJson().get("config_ts")
            }
                with Code: $code,
                message: $message
                """, owner
        )
    }

    /** A config endpoint is enabled while it may be requested again. */
    val isEnabled: Boolean get() = isReusable()

    protected fun getCallback() = internalCallback
    /**
     * Returns the inherited callback, which is null when the caller gave none, rather than
     * internalCallback.
     */
    protected fun getDefaultCallback() = callback


    protected fun setCallback(newCallback: StatusCallback<T>?) {
        internalCallback = newCallback
        callback = newCallback
    }

    fun createCallback(): HttpCallback<T> = object : HttpCallback<T> {
        override fun onSuccess(
            rawResponse: String?,
            url: String?,
            baseRequestEvent: T?
        ) {
            getDefaultCallback()?.onResult(AdResult2.SUCCESS, rawResponse, baseRequestEvent)
        }

        override fun onFailure(errorMessage: String?, errorCode: Int, url: String?) {
            // Every failure is reported as FAILURE_AND_STOP with no response body and no event.
            getDefaultCallback()?.onResult(AdResult2.FAILURE_AND_STOP, null, null)
        }
    }

}

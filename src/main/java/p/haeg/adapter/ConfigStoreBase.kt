/*
 * Runs one config sync for a subclass. sync calls fetchConfigInternal, which checks the permission
 * and cache age, registers the configured endpoint and routes its result through handleResult. A
 * successful payload goes through parseAndStoreConfig, applyConfig, onPrepare and verifyComponents
 * in that order. A failure leads to applyConfig(null) when a cache is marked, or to
 * FAILURE_AND_STOP when none is. configStatus is returned to the caller, and pendingCallback is
 * held from the fetch until verifyComponents clears it.
 */
package p.haeg.adapter

import android.content.Context
import com.appharbr.sdk.engine.AppHarbr
import kotlinx.coroutines.Dispatchers
import org.json.JSONException
import java.io.UnsupportedEncodingException

abstract class ConfigStoreBase(protected val configServiceParams: WrapperScriptConfig) :
    AhService {
    /**
     * Returned by each sync; markFailedAndStop sets it to FAILURE_AND_STOP.
     */
    var configStatus: SyncResult = SyncResult.SUCCESS
    var pendingCallback: AhCallback? = null

    override suspend fun sync(callback: AhCallback): SyncResult {
        return fetchConfigInternal(this, callback)
    }

    /**
     * A key that was never written reads as false.
     */
    fun isFlagEnabled(key: String): Boolean {
        return LocalStorage.getInstance().getBoolean(key, false)
    }

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    abstract fun parseConfig(config: String): String
    abstract fun applyConfig(config: String?)
    /**
     * applyConfig receives null when the payload is empty or fails to parse, so subclasses must
     * accept null here.
     */
    fun processConfig(config: String) {
        applyConfig(parseAndStoreConfig(config))
        onPrepare()
        verifyComponents()
    }

    abstract fun onPrepare()

    protected fun verifyComponents() {
        // When the endpoint is disabled, the pending callback is left in place.
        if (configServiceParams.configEndPoint.isEnabled) {
            val isGeSdkConfigAvailable = isFlagEnabled("ge_sdk_c_exist")
            val isGeBlackListAvailable = isFlagEnabled("ge_bl_exist")
            val isGeWhiteListAvailable = isFlagEnabled("ge_sdk_w_exist")
            // The callback fires with SUCCESS only when all three stored flags are true. If any
            // one is false, clearCallback still runs, so the callback is dropped without being
            // called.
            if (isGeSdkConfigAvailable && isGeBlackListAvailable && isGeWhiteListAvailable) {
                pendingCallback?.let {
                    invokeCallback(
                        Dispatchers.Main,
                        it,
                        SyncResult.SUCCESS,
                        this
                    )
                }
            }
            clearCallback()
        }
    }

    fun parseAndStoreConfig(encoded: String): String? {
        if (encoded.isEmpty()) {
            return null
        }
        try {
            val config = parseConfig(encoded)
            // A config that is empty or fails validateConfig is still returned to the caller. It
            // is not cached, and onSaveConfig is not called.
            if (!config.isNullOrEmpty() && validateConfig(config)) {
                LocalStorage.getInstance().markIfFileExists(
                    configServiceParams.fileNameToCache,
                    config,
                    configServiceParams.existencePrefKey,
                    configServiceParams.lastCachingTimePrefKey
                )
                onSaveConfig()
            }
            return config
        } catch (e: org.json.JSONException) {
            ErrorLogger.log(e)
        } catch (e: UnsupportedEncodingException) {
            LocalStorage.getInstance().remove(configServiceParams.existencePrefKey)
            LocalStorage.getInstance().remove(configServiceParams.lastCachingTimePrefKey)
            ErrorLogger.log(e)
        }
        return null
    }

    abstract fun validateConfig(config: String): Boolean
    abstract fun onSaveConfig()
    fun clearCallback() {
        pendingCallback = null
    }

    protected open fun markFailedAndStop() {
        configStatus = SyncResult.FAILURE_AND_STOP
    }

    protected fun isCacheEnabled(): Boolean {
        return LocalStorage.getInstance().getBoolean(configServiceParams.existencePrefKey, false)
    }

    /**
     * Returns true when a fetch should run: the app holds the internet permission and there is no cache, the
     * version changed, or isTimeToRefresh returns false. As a side effect it records the permission
     * check result in AdSdkManager.
     */
    private fun isNetworkAvailable(): Boolean {
        val context = AppHarbr.getContext()
        val available = context != null &&
            PermissionChecker.INSTANCE.getPermissionStatus(context) == PermissionStatus.HAVE_ALL_PERMISSIONS
        if (available) {
            AdSdkManager.initialized.set(true)
            // Example: with a cache marked, the same app version and isTimeToRefresh returning
            // true, this yields false and no fetch runs.
            return !isCacheEnabled() || SessionInfo.isNewVersion || !isTimeToRefresh()
        }
        AdSdkManager.initialized.set(false)
        return false
    }

    protected abstract fun isTimeToRefresh(): Boolean
    /**
     * Any exception from applyConfig(null) becomes FAILURE_AND_STOP instead of reaching the
     * caller.
     */
    private fun notifyNullConfig() {
        try {
            applyConfig(null)
        } catch (e: Exception) {
            markFailedAndStop()
        }
    }

    private fun fallbackAfterFailure() {
        if (isCacheEnabled()) {
            notifyNullConfig()
        } else {
            markFailedAndStop()
        }
    }

    protected abstract fun isCacheValid(): Boolean
    private fun handleResult(result: AdResult2, data: String?, exObject: Any?) {
        when (result) {
            // A SUCCESS result with null data is handled like FAILURE; other results are ignored.
            AdResult2.SUCCESS -> {
                if (data != null) {
                    processConfig(data)
                } else {
                    fallbackAfterFailure()
                }
            }

            AdResult2.FAILURE -> fallbackAfterFailure()
            AdResult2.FAILURE_AND_STOP -> markFailedAndStop()
            else -> {}
        }
    }

    companion object {
        suspend fun fetchConfigInternal(
            store: ConfigStoreBase,
            callback: AhCallback
        ): SyncResult {
            // When no fetch runs, a valid cache leaves everything untouched and the current status
            // is returned; an invalid cache gets applyConfig(null).
            if (store.isNetworkAvailable()) {
                // Stored before registering so that verifyComponents can reach it when the result
                // arrives.
                store.pendingCallback = callback
                try {
                    registerEndPoint(store.configServiceParams.configEndPoint) { result, data, exObject ->
                        store.handleResult(result, data, exObject)
                    }
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                    store.fallbackAfterFailure()
                }
            } else if (!store.isCacheValid()) {
                store.notifyNullConfig()
            }
            return store.configStatus
        }
    }
}

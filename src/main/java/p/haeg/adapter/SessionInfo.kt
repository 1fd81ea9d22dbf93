/*
 * Holds process-wide session data: the API key, the package name and version from the AppHarbr
 * context, a user agent read from a WebView, and a lazily created session UUID and start time.
 * startSession acts once: it gets the user agent on the main thread and then touches the UUID and
 * start time, fixing them at that moment. isNewVersion compares the stored last SDK version with a
 * fixed version string.
 */
package p.haeg.adapter

import android.webkit.WebView
import com.appharbr.sdk.engine.AppHarbr
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SessionInfo {

    /**
     * Once set, this makes later startSession calls do nothing.
     */
    private val sessionStarted = AtomicBoolean(false)
    private val sessionUuidLazy = lazy { UUID.randomUUID() }
    private val startTimeLazy = lazy { System.currentTimeMillis() }
    private val packageNameLazy = lazy { AppHarbr.getContext()?.packageName }
    private val versionNameLazy = lazy { readVersionName() }

    lateinit var apiKey: String
    var userAgent: String = ""
        private set
    /**
     * Computed once, when the object is first initialized.
     */
    val isNewVersion: Boolean = hasVersionChanged()

    val packageName: String? get() = packageNameLazy.value
    val versionName: String? get() = versionNameLazy.value
    val sessionUuid: UUID get() = sessionUuidLazy.value
    val startTimeMillis: Long get() = startTimeLazy.value
    /**
     * Truncated to whole seconds, so 2500 ms elapsed gives 2; reading it also fixes the start time
     * if it was not yet set.
     */
    val sessionDurationSeconds: Long
        get() = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTimeMillis)

    /** The publisher's API key, or an empty key before the engine was initialized. */
    fun sessionKey(): String = if (::apiKey.isInitialized) apiKey else ""

    /** 1 while the publisher's debug configuration is on, else 0 (no debug logging). */
    fun getLogLevel(): Int = if (AdSdkManager.isDebug()) 1 else 0

    /** ANR monitoring is on (1) for every session. */
    fun anrMonitoringSetting(): Int = 1

    private fun readVersionName(): String? {
        val context = AppHarbr.getContext() ?: return null
        // Returns null when there is no context and an empty string when the package info has no
        // version name.
        return AppHarbr.getContext()?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: ""
    }

    private fun hasVersionChanged(): Boolean {
        val previousVersion = LocalStorage.getInstance().getString("sdk_last_version", "0")
        // The default "0" makes a missing stored value count as a changed version.
        return "2.19.3" != previousVersion
    }

    fun withUserAgent(action: () -> Unit) {
        // An empty user agent, including after a failed fetch, triggers a new fetch on the next
        // call.
        if (userAgent.isNotEmpty()) {
            action()
        } else {
            // A WebView must be created on the main thread; off it, both the fetch and the action
            // run later in a coroutine, after this method returns.
            if (ClassChecker.isMainThread()) {
                fetchUserAgent()
                action()
            } else {
                DispatcherHolder.getSharedScope().launch(Dispatchers.Main) {
                    fetchUserAgent()
                    action()
                }

            }
        }
    }

    fun startSession() {
        if (!sessionStarted.get()) {
            sessionStarted.set(true)
            withUserAgent {
                // These reads force the lazy values, so the UUID and the start time are set only
                // once the user agent has been handled.
                sessionUuid
                startTimeMillis
            }
        }
    }

    private fun fetchUserAgent() {
        val context = AppHarbr.getContext()
        if (context != null) {
            try {
                // If creation or the read throws, the exception is logged and userAgent keeps its
                // old value.
                userAgent = WebView(context).settings.userAgentString
            } catch (ex: Exception) {
                ErrorLogger.log(ex)
            }
        }
    }
}

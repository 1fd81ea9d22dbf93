package app.rater

import android.app.Activity
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.rater.RaterActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import config.RaterConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows RaterActivity only when the remote rater config and the usage tracker allow it.
 */
object RaterPrompt {

    /**
     * The config is parsed once, on first use, and kept for the life of the process. Remote values
     * fetched later are not seen until the process restarts.
     */
    private val configLazy = lazy { loadConfig() }

    private fun loadConfig(): RaterConfig {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val value = remoteConfig.getValue("APP_RATER")
        // Only remote and in-app default values are parsed. Any other source, or JSON that
        // RaterConfig.parse rejects, falls back to RaterConfig.default().
        return when (value.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
                -> {
                val json = value.asString()
                RaterConfig.parse(json) ?: RaterConfig.default()
            }

            else -> RaterConfig.default()
        }
    }

    private fun getCachedConfig() = configLazy.value

    /**
     * Returns `false` when RaterActivity should not open yet. Returns `true` when auto-open was scheduled.
     *
     * Gate order: enabled → minimum sessions → not rated or dismissed → not prompted in this session
     * → session interval.
     */
    suspend fun showRater(activity: Activity): Boolean = withContext(Dispatchers.IO) {
        val tracker = CountryRadiosApplication.instance.appUsageTracker
        val session = tracker.totalSessions()
        val lastPromptSession = tracker.lastPromptSession()
        val totalSessions = tracker.sessionCount
        val rated: Boolean = tracker.isRated()
        val dismissed = tracker.isDismissed()
        // Stops before any gate runs if the caller was cancelled while the tracker was being read.
        ensureActive()
        // Each gate returns false on its own. With lastPromptSession 3 and sessionInterval 2, the
        // prompt waits until session 6, since 3 + 2 + 1 > session holds for sessions 4 and 5.
        if (!getCachedConfig().enabled()) false
        else if (totalSessions < getCachedConfig().minSessions()) false
        else if (rated) false
        else if (dismissed) false
        else if (lastPromptSession == session) false // Already prompted in current session
        else if (lastPromptSession+getCachedConfig().sessionInterval()+1>session) false // Last prompted in recent session. Wait for next session
        else{
            //Prompt for rating now
            tracker.setLastPromptSession(session)
            // The session is already recorded as prompted at this point, so cancelling here skips
            // the prompt for this interval.
            ensureActive()
            // startActivity runs on the main thread. withContext waits for this child to finish
            // before it returns true.
            launch(Dispatchers.Main) {
                val intent = RaterActivity.createIntent(activity)
                activity.startActivity(intent)
            }
            true
        }
    }
}

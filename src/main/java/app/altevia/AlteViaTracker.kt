/*
 * Keeps lifetime counts of successful plays, interstitial ads and sessions in one shared in-memory
 * object, mirrors them into SharedPreferences, and sends ratios derived from them to analytics.
 * loadAndReport restores the counters from preferences and then reports them, so ratios sent
 * before any load are built from zeros. startSession moves the finished session's interstitial
 * count into a five-slot ring and opens a new session, while recordInterstitial and
 * recordSuccessfulPlay raise counters during a session. Counters change on the caller's thread,
 * and each preference write is launched on an IO coroutine.
 */
package app.altevia

import android.content.SharedPreferences
import androidx.core.content.edit
import app.analytics.AnalyticsEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AlteViaTracker {

    /**
     * Lifetime totals; totalSessions is the divisor for both ratios below.
     */
    private var totalSuccessfulPlays: Long = 0
    private var totalInterstitials: Long = 0
    private var totalSessions: Long = 0

    // --- Session state (also saved in preferences) ---
    private var currentSessionInterstitials: Int = 0

    // Cyclic buffer logic
    private val DEFAULT_RATIOS = intArrayOf(0, 0, 0, 0, 0)
    /**
     * Ring of interstitial counts from recently ended sessions, used only by recentAverage.
     */
    private var lastFiveSessions: IntArray = DEFAULT_RATIOS
    /**
     * Slot that the current session's count goes into when the next session starts.
     */
    private var nextWriteIndex: Int = -1 // -1 indicates first write

    /**
     * Plays per session: 12 plays over 4 sessions gives 3.0; with no sessions it returns 0 instead
     * of dividing by zero.
     */
    val successRatio: Float
        get() {
            if (totalSessions <= 0) return 0f
            return totalSuccessfulPlays.toFloat() / totalSessions
        }
    /**
     * Interstitials per session, with the same zero-session guard: 6 over 4 gives 1.5.
     */
    val interstitialRatio: Float
        get() {
            if (totalSessions <= 0) return 0f
            return totalInterstitials.toFloat() / totalSessions
        }
    /**
     * The mean of the stored slots. Example: slots 1,0,2,0,2 give 1.0.
     */
    val recentAverage: Float
        get() = lastFiveSessions.average().toFloat()

    // --- Public API ---

    fun loadAndReport(preferences: SharedPreferences, analyticsManager: AnalyticsEvents) {
        // The load must come first so the report uses stored totals rather than the initial zeros.
        loadState(preferences)
        reportRatios(analyticsManager)
    }

    fun recordInterstitial(preferences: SharedPreferences) {
        // Counted both per session, for the ring, and for the lifetime total; both are persisted
        // so a restart mid-session keeps them.
        currentSessionInterstitials++
        totalInterstitials++

        GlobalScope.launch(Dispatchers.IO) {
            // Only the changed keys are written here; startSession writes the full state.
            preferences.edit {
                putInt("pref_ads_ratio_current_session_interstitials", currentSessionInterstitials)
                putLong("pref_ads_ratio_total_interstitials", totalInterstitials)
            }
        }
    }

    /**
     * Adds to the lifetime total only; plays have no per-session count.
     */
    fun recordSuccessfulPlay(preferences: SharedPreferences) {
        totalSuccessfulPlays++

        GlobalScope.launch(Dispatchers.IO) {
            preferences.edit {
                putLong("pref_ads_ratio_total_successful_plays", totalSuccessfulPlays)
            }
        }
    }

    fun startSession(preferences: SharedPreferences) {
        // If we are not at the very start, save the interstitials count of the session that just ended.
        if (nextWriteIndex != -1) {
            // At index -1 no session has ended yet. Trace: the first start moves -1 to 0; the
            // second writes the count to slot 0 and moves to 1; after slot 4 the index wraps to 0,
            // so the oldest count is overwritten.
            lastFiveSessions[nextWriteIndex] = currentSessionInterstitials
        }

        // Advance the write index
        nextWriteIndex = (nextWriteIndex + 1) % lastFiveSessions.size

        // The new session starts from zero; the old value is already stored in the ring.
        currentSessionInterstitials = 0

        totalSessions++
        saveState(preferences)
    }

    // --- Load & Save ---

    private fun loadState(preferences: SharedPreferences) {
        // Each missing key falls back to zero.
        totalSuccessfulPlays = preferences.getLong("pref_ads_ratio_total_successful_plays", 0L)
        totalInterstitials = preferences.getLong("pref_ads_ratio_total_interstitials", 0L)
        totalSessions = preferences.getLong("pref_ads_ratio_total_sessions", 0L)
        currentSessionInterstitials = preferences.getInt("pref_ads_ratio_current_session_interstitials", 0)

        // Load and parse the cyclic buffer data
        val savedSessions = preferences.getString("pref_ads_ratio_last_five_sessions", null)
        // A missing string gives DEFAULT_RATIOS, and a piece that is not an integer makes toInt
        // throw, which runCatching turns into the same default. "1,0,2,0,2" parses to five slots.
        lastFiveSessions = savedSessions?.runCatching {
            split(',').map { it.toInt() }.toIntArray()
        }?.getOrElse { DEFAULT_RATIOS } ?: DEFAULT_RATIOS

        // A missing key gives -1, so the next startSession treats itself as the first and stores
        // nothing.
        nextWriteIndex = preferences.getInt("pref_ads_ratio_next_write_index", -1)
    }

    /**
     * Writes every counter, the ring as comma-joined text and the index in one edit, in the format
     * loadState parses back.
     */
    private fun saveState(preferences: SharedPreferences) {
        GlobalScope.launch(Dispatchers.IO) {
            preferences.edit {
                putLong("pref_ads_ratio_total_successful_plays", totalSuccessfulPlays)
                putLong("pref_ads_ratio_total_interstitials", totalInterstitials)
                putLong("pref_ads_ratio_total_sessions", totalSessions)
                putInt("pref_ads_ratio_current_session_interstitials", currentSessionInterstitials)

                // Save the cyclic buffer data
                putString("pref_ads_ratio_last_five_sessions", lastFiveSessions.joinToString(","))
                putInt("pref_ads_ratio_next_write_index", nextWriteIndex)
            }
        }
    }

    // --- Analytics ---

    private fun reportRatios(analyticsManager: AnalyticsEvents) {
        // interstitialsCount is the raw lifetime total, while interstitialsRateLast5 is the mean
        // of the ring slots.
        analyticsManager.sendSessionRates(
            playsRatePerSessions = successRatio,
            interstitialsCount = totalInterstitials,
            interstitialsRate = interstitialRatio,
            interstitialsRateLast5 = recentAverage
        )
    }
}

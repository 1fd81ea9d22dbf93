/*
 * Both functions return string resource ids, not keys; callers resolve them with getString before
 * reading or writing.
 */
package settings

import com.tordato.countryradios.R

/**
 * Preference keys of the sleep timer: its duration in minutes and the start time of a running
 * timer (0 when none runs), the same keys SleepTimerManager and SleepTimerFinishedReceiver use.
 */
object SleepTimerKeys {
    fun durationKey() = R.string.pref_sleep_timer_duration

    fun startTimeKey() = R.string.sleep_timer_end
}

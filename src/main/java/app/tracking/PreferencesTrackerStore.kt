/*
 * Persists app usage state as individual preference values and reads each property fresh on every
 * access, falling back to false or zero when a key is unset. Single-value setters write one key at
 * a time through NotificationHelper. setTimestamps and resetSession instead group several writes
 * in one edit block and resolve the string-resource keys themselves. resetSession starts a new
 * launch cycle by bumping the launch count and clearing per-session values.
 */
package app.tracking

import android.app.Application
import android.content.SharedPreferences
import app.events.BaseMedia
import app.events.RadioItem
import app.prefs.NotificationHelper
import app.ui.styles.AdKeys

/**
 * Android SharedPreferences-backed implementation of [AppUsageTracker].
 *
 * Delegates to [NotificationHelper] using [AdKeys] constants to read and write the
 * preference keys.
 */
class PreferencesTrackerStore(private val application: Application) : AppUsageTracker {

  /**
   * Nothing is cached here: each access goes back to NotificationHelper, giving false or 0 when
   * the key is absent.
   */
  override val isOptedOut: Boolean
    get() = NotificationHelper.getBoolean(application, AdKeys.keyOptedOut, false)

  override val isEnabled: Boolean
    get() = NotificationHelper.getBoolean(application, AdKeys.keyOnboarded, false)

  override val isShown: Boolean
    get() = NotificationHelper.getBoolean(application, AdKeys.keyShown, false)

  override val hasWelcomeSeen: Boolean
    get() = NotificationHelper.getBoolean(application, AdKeys.keyWelcomed, false)

  override val count: Int
    get() = NotificationHelper.getInt(application, AdKeys.keyCount, 0)

  override val counter: Int
    get() = NotificationHelper.getInt(application, AdKeys.keyCounter, 0)

  override val launchCount: Int
    get() = NotificationHelper.getInt(application, AdKeys.keyLaunchCount, 0)

  override val lastPlayTime: Long
    get() = NotificationHelper.getLong(application, AdKeys.keyLastPlayTime, 0L)

  override val firstTimestamp: Long
    get() = NotificationHelper.getLong(application, AdKeys.keyFirstTimestamp, 0L)

  override val installTime: Long
    get() = NotificationHelper.getLong(application, AdKeys.keyInstallTime, 0L)

  override val sessionStart: Long
    get() = NotificationHelper.getLong(application, AdKeys.keySessionStart, 0L)

  /**
   * Not part of AppUsageTracker. A value of 0 means no index is stored yet, which
   * incrementSessionIndex handles specially.
   */
  val sessionIndex: Long
    get() = NotificationHelper.getLong(application, AdKeys.keySessionIndex, 0L)

  override fun incrementCounter() {
    // Read-then-write: a stored 3 becomes 4, and an absent value counts as 0, giving 1.
    NotificationHelper.putInt(application, AdKeys.keyCounter, counter + 1)
  }

  override fun markAsShown() {
    NotificationHelper.putBoolean(application, AdKeys.keyShown, true)
  }

  override fun markWelcomed() {
    NotificationHelper.putBoolean(application, AdKeys.keyWelcomed, true)
  }

  override fun markOnboarded() {
    NotificationHelper.putBoolean(application, AdKeys.keyOnboarded, true)
  }

  override fun incrementSessionIndex() {
    // An unset index is seeded from counter, so index 0 with counter 5 writes 6, while a stored
    // index 7 writes 8.
    val current = sessionIndex.let { if (it == 0L) counter.toLong() else it }
    NotificationHelper.putLong(application, AdKeys.keySessionIndex, current + 1)
  }

  override fun setCount(value: Int) {
    NotificationHelper.putInt(application, AdKeys.keyCount, value)
  }

  override fun setTimestamps(first: Long, lastPlay: Long) {
    // Both timestamps are written in one edit block rather than as two separate puts.
    NotificationHelper.edit(application) {
      putLong(
        getResourceString(AdKeys.keyFirstTimestamp),
        first
      )
      putLong(getResourceString(AdKeys.keyLastPlayTime), lastPlay)
    }
  }

  override fun setVersion(code: Long, name: String) {
    // Code and name are stored by two separate writes, not one edit block.
    NotificationHelper.putLong(application, AdKeys.keyVersionCode, code)
    NotificationHelper.putString(application, AdKeys.keyVersionName, name)
  }

  override fun setSessionStart(time: Long) {
    NotificationHelper.putLong(application, AdKeys.keySessionStart, time)
  }

  override fun resetSession(now: Long) {
    // launchCount comes from the stored value, so 2 becomes 3. The now value becomes the install
    // time, and session start, last play time, counter and welcomed flag are all cleared.
    NotificationHelper.edit(application) {
      putInt(
        getResourceString(AdKeys.keyLaunchCount),
        launchCount + 1
      )
      putLong(getResourceString(AdKeys.keyInstallTime), now)
      putLong(getResourceString(AdKeys.keySessionStart), 0L)
      putLong(getResourceString(AdKeys.keyLastPlayTime), 0L)
      putInt(getResourceString(AdKeys.keyCounter), 0)
      putBoolean(getResourceString(AdKeys.keyWelcomed), false)
    }
  }

  override fun recordPlayable(playable: BaseMedia) {
    // Only RadioItem plays are recorded, by objectId. Any other BaseMedia leaves the stored id
    // unchanged.
    if (playable is RadioItem) {
      NotificationHelper.putLong(
        application,
        AdKeys.keyLastPlayableId,
        playable.objectId
      )
    }
  }

  /**
   * AdKeys values are string resource ids. Edit blocks need the resolved key name, which this
   * method looks up.
   */
  private fun getResourceString(id: Int): String =
    application.getString(id)
}

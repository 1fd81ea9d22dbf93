/*
 * Wraps one platform Equalizer bound to an audio session and applies the preset stored in
 * preferences. init may be called again for a new session, and it replaces the previous instance.
 * release clears it, so later preset changes do nothing.
 */
package com.garlano.ituner.media.player.equalizer

import android.media.audiofx.Equalizer
import com.garlano.ituner.preference.Preferences
import com.garlano.itunerlib.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

class AndroidEqualizer(): BaseEqualizer {

    private var equalizer: Equalizer? = null

    private val equalizerPreset: Short get() = Preferences.getStringSetting(R.string.pref_key_eq, "-1").toShort()

    override fun init(audioSessionId: Int) {
        try {
            if (equalizer != null && equalizer != null) {
                equalizer!!.release()
            }

            equalizer = Equalizer(0, audioSessionId)
            changePreset(equalizerPreset)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    override fun changePreset(preset: Short) {
        equalizer?.let {
            // A preset of -1, which is also the preference default, disables the effect instead of
            // selecting a preset.
            if (preset == (-1).toShort()) {
                it.enabled = false
            } else {
                it.usePreset(preset)
                it.enabled = true
            }
        }
    }

    override fun release() {
        equalizer?.enabled = false
        equalizer?.release()
        equalizer = null
    }
}
